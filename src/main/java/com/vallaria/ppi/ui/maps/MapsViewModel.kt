/*
 * Exposes the map screen's data by passing each request to DashboardRepository and returning its
 * result, mostly as LiveData for the view to observe. The antenna, legend and service lists sit
 * behind Deferred properties built with lazyDeferred, so callers await them before reading. The
 * other lookups are suspend functions that pass an id or search terms straight through.
 * selectAntennaByCode builds on the antenna list, so its result depends on that list holding a
 * value when it is read.
 */
package com.vallaria.ppi.ui.maps

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import androidx.lifecycle.viewModelScope
import com.vallaria.ppi.data.db.entity.antenna.AntennaData
import com.vallaria.ppi.data.db.entity.antenna.AntennaResponse
import com.vallaria.ppi.data.db.entity.coverage.ServiceResponse
import com.vallaria.ppi.data.network.response.antenna.AntennaContentResponse
import com.vallaria.ppi.data.network.response.antenna.AntennaDetailResponse
import com.vallaria.ppi.data.network.response.area_of_service.AreaOfServiceResponse
import com.vallaria.ppi.data.network.response.channel.ChannelAntennaResponse
import com.vallaria.ppi.data.network.response.content.ContentDetailResponse
import com.vallaria.ppi.data.network.response.content.ContentResponse
import com.vallaria.ppi.data.network.response.content.RatingResponse
import com.vallaria.ppi.data.network.response.coverage.CoverageDetailResponse
import com.vallaria.ppi.data.network.response.legend.LegendResponse
import com.vallaria.ppi.data.network.response.log.SaveLogResponse
import com.vallaria.ppi.data.network.response.mux.MuxResponse
import com.vallaria.ppi.data.repository.DashboardRepository
import com.vallaria.ppi.internal.lazyDeferred

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

class MapsViewModel(
    private val dashboardRepository: DashboardRepository
) : ViewModel() {

    /**
     * Awaited by selectAntennaByCode, which reads only the LiveData's current value, so a list not
     * yet posted gives no matches.
     */
    val antenna: Deferred<LiveData<out AntennaResponse>> by lazyDeferred {
        dashboardRepository.getAntennaList()
    }

    val mapLegend: Deferred<LiveData<out LegendResponse>> by lazyDeferred {
        dashboardRepository.getMapLegendList()
    }

    val servis: Deferred<LiveData<out ServiceResponse>> by lazyDeferred {
        dashboardRepository.getServiceList()
    }

    /**
     * The loaded antennas whose name is the typed code, ignoring case.
     */
    fun selectAntennaByCode(code: String): Deferred<List<AntennaData>> = viewModelScope.async {
        // A null LiveData value and a null dataSource both become an empty list. Only the typed
        // code is trimmed, not the names, so " ab1 " matches an antenna named "Ab1" but not one
        // stored as "AB1 ". Running in viewModelScope ties the search to this ViewModel's
        // lifetime.
        antenna.await().value?.dataSource.orEmpty().filter { it.name.equals(code.trim(), ignoreCase = true) }
    }

    suspend fun antennaByContent(
        content: String
    ): LiveData<out AntennaContentResponse> {
        return dashboardRepository.getAntennaByContent(content)
    }

    suspend fun saveLog(
        ip: String,
        keyword: String
    ): LiveData<out SaveLogResponse> {
        return dashboardRepository.postSaveSearchLog(ip, keyword)
    }

    suspend fun antennaDetail(
        antennaId: Int
    ): LiveData<out AntennaDetailResponse> {
        return dashboardRepository.getAntennaById(antennaId)
    }

    /**
     * Unlike the other lookups, this returns the response itself rather than LiveData, so the
     * caller gets one value and no later updates; null when offline.
     */
    suspend fun coverageDetail(
        coverageId: Int
    ): CoverageDetailResponse?{
       return dashboardRepository.getCoverageById(coverageId)
    }

    suspend fun channelAntennaList(
        antennaId: Int
    ): LiveData<out ChannelAntennaResponse> {
        return dashboardRepository.getChannelByAntennaId(antennaId)
    }

    suspend fun areaOfServiceList(
        areaId: Int
    ): LiveData<out AreaOfServiceResponse> {
        return dashboardRepository.getAreaOfServiceById(areaId)
    }

    suspend fun muxList(
        areaId: Int
    ): LiveData<out MuxResponse> {
        return dashboardRepository.getMuxArea(areaId)
    }

    suspend fun contentList(
        muxId: String,
        search: String,
        rating_id: String,
        order: String
    ): LiveData<out ContentResponse> {
        // The four strings reach the repository unchanged and in the same order, so how empty
        // filters are read is left to the repository.
        return dashboardRepository.getContentList(muxId, search, rating_id, order)
    }

    /**
     * Makes the same repository call as ratingDetail, so both return the rating list.
     */
    suspend fun ratingList(): LiveData<out RatingResponse> {
        return dashboardRepository.getRating()
    }

    suspend fun contentDetail(
        id: String
    ): LiveData<out ContentDetailResponse> {
        return dashboardRepository.getDetailContent(id)
    }

    suspend fun ratingDetail(): LiveData<out RatingResponse> {
        return dashboardRepository.getRating()
    }


}
