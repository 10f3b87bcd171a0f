package com.vallaria.ppi.ui.information

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.vallaria.ppi.data.repository.DashboardRepository

/**
 * Hands the shared repository to InformationViewModel, which has no no-argument constructor.
 */
class InformationViewModelFactory(
    private val dashboardRepository: DashboardRepository
) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return InformationViewModel(dashboardRepository) as T
    }
}
