package com.vallaria.ppi.ui.maps

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.vallaria.ppi.data.repository.DashboardRepository

/**
 * Hands the shared repository to MapsViewModel, which has no no-argument constructor.
 */
class MapsViewModelFactory(
    private val dashboardRepository: DashboardRepository
) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return MapsViewModel(dashboardRepository) as T
    }
}
