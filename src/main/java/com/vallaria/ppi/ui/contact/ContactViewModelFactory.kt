package com.vallaria.ppi.ui.contact

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.vallaria.ppi.data.repository.DashboardRepository

/**
 * Hands the shared repository to ContactViewModel, which has no no-argument constructor.
 */
class ContactViewModelFactory(
    private val dashboardRepository: DashboardRepository
) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return ContactViewModel(dashboardRepository) as T
    }
}
