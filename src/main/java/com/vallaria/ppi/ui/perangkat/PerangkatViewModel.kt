package com.vallaria.ppi.ui.perangkat

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.vallaria.ppi.data.network.response.perangkat.PerangkatResponse
import com.vallaria.ppi.data.repository.DashboardRepository
import kotlinx.coroutines.yield

class PerangkatViewModel(
    private val dashboardRepository: DashboardRepository
) : ViewModel() {

    /**
     * All five arguments are Strings passed in this order, so swapped arguments still compile.
     */
    suspend fun perangkat(limit: String, offset: String, orderBy: String, search: String, order: String): LiveData<out PerangkatResponse> {
        return dashboardRepository.getPerangkatList(limit, offset, orderBy, search, order)
            // The fetch can finish before this coroutine suspends; yielding lets the answer it
            // posted reach the LiveData before the caller observes it for one answer.
            .also { yield() }
    }

}
