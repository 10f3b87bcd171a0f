package com.vallaria.ppi.ui.news

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.vallaria.ppi.data.network.response.news.NewsResponse
import com.vallaria.ppi.data.repository.DashboardRepository
import kotlinx.coroutines.yield

class NewsViewModel(
    private val dashboardRepository: DashboardRepository
) : ViewModel() {
    /**
     * All arguments are strings, passed to the repository unchanged and in the same order, with no
     * paging logic here.
     */
    suspend fun news(limit: String, offset: String, orderBy: String, search: String, order: String)
            : LiveData<out NewsResponse> {
        return dashboardRepository.getNewsList(limit, offset, orderBy, search, order)
            // The fetch can finish before this coroutine suspends; yielding lets the answer it
            // posted reach the LiveData before the caller observes it for one answer.
            .also { yield() }
    }
}
