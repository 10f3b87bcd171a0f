package com.vallaria.ppi.ui.guide

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.vallaria.ppi.data.repository.DashboardRepository

/**
 * Hands the shared repository to GuideViewModel, which has no no-argument constructor.
 */
class GuideViewModelFactory(
    private val dashboardRepository: DashboardRepository
) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return GuideViewModel(dashboardRepository) as T
    }
}
