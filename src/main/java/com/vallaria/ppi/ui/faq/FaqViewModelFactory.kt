package com.vallaria.ppi.ui.faq

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.vallaria.ppi.data.repository.DashboardRepository

/**
 * Hands the shared repository to FaqViewModel, which has no no-argument constructor.
 */
class FaqViewModelFactory(
    private val dashboardRepository: DashboardRepository
) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return FaqViewModel(dashboardRepository) as T
    }
}
