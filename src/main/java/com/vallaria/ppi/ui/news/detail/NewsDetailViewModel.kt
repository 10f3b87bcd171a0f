/*
 * A thin view model that passes a news id to DashboardRepository and hands back the LiveData it
 * returns for the detail response; it keeps no state of its own.
 */
package com.vallaria.ppi.ui.news.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.vallaria.ppi.data.network.response.news.NewsDetailResponse
import com.vallaria.ppi.data.repository.DashboardRepository

class NewsDetailViewModel(
    private val dashboardRepository: DashboardRepository
) : ViewModel() {

    suspend fun newsDetail(id: String): LiveData<out NewsDetailResponse> {
        return dashboardRepository.getNewsDetail(id)
    }

}
