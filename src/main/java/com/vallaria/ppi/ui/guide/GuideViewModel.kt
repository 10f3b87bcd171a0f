package com.vallaria.ppi.ui.guide

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.vallaria.ppi.data.network.response.guidance.GuidanceResponse
import com.vallaria.ppi.data.repository.DashboardRepository
import com.vallaria.ppi.internal.lazyDeferred
import kotlinx.coroutines.Deferred

class GuideViewModel(
    private val dashboardRepository: DashboardRepository
) : ViewModel() {

    /**
     * The repository call is wrapped by lazyDeferred. Callers await the Deferred to get the
     * guidance LiveData.
     */
    val guidance: Deferred<LiveData<out GuidanceResponse>> by lazyDeferred {
        dashboardRepository.getGuidanceList()
    }
}
