/*
 * Holds the information request for InformationActivity. info is a delegated Deferred whose block
 * asks the shared repository for the information list.
 */
package com.vallaria.ppi.ui.information

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.vallaria.ppi.data.network.response.info.InfoResponse
import com.vallaria.ppi.data.repository.DashboardRepository
import com.vallaria.ppi.internal.lazyDeferred
import kotlinx.coroutines.Deferred

class InformationViewModel(
    private val dashboardRepository: DashboardRepository
) : ViewModel() {

    val info: Deferred<LiveData<out InfoResponse>> by lazyDeferred {
        // Runs on the repository passed in by InformationViewModelFactory.
        dashboardRepository.getInfoList()
    }
}
