package com.vallaria.ppi.ui.faq

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.vallaria.ppi.data.network.response.faq.FaqResponse
import com.vallaria.ppi.data.repository.DashboardRepository
import com.vallaria.ppi.internal.lazyDeferred
import kotlinx.coroutines.Deferred

class FaqViewModel(
    private val dashboardRepository: DashboardRepository
) : ViewModel() {
    /**
     * The repository call is wrapped by lazyDeferred. Callers await the Deferred to get the FAQ
     * LiveData.
     */
    val faq: Deferred<LiveData<out FaqResponse>> by lazyDeferred {
        dashboardRepository.getFaqList()
    }
}
