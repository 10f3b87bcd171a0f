/*
 * Declares the repository calls a UI layer uses for dashboard data, one method for each call of
 * DashboardNetworkSource, with similar parameters. Each method suspends and then hands back a
 * LiveData. The data comes from observing that LiveData, not from the return itself. The out
 * projection lets an implementation return a LiveData of the response type or of a subtype.
 * getCoverageById alone returns the response directly, or null when offline.
 */
package com.vallaria.ppi.data.repository

import androidx.lifecycle.LiveData

import com.vallaria.ppi.data.db.entity.antenna.AntennaResponse
import com.vallaria.ppi.data.db.entity.coverage.ServiceResponse
import com.vallaria.ppi.data.network.response.antenna.AntennaContentResponse
import com.vallaria.ppi.data.network.response.antenna.AntennaDetailResponse
import com.vallaria.ppi.data.network.response.area_of_service.AreaOfServiceResponse
import com.vallaria.ppi.data.network.response.channel.ChannelAntennaResponse
import com.vallaria.ppi.data.network.response.channel.ChannelDetailResponse
import com.vallaria.ppi.data.network.response.channel.ChannelResponse
import com.vallaria.ppi.data.network.response.contact.ContactResponse
import com.vallaria.ppi.data.network.response.content.ContentDetailResponse
import com.vallaria.ppi.data.network.response.content.ContentResponse
import com.vallaria.ppi.data.network.response.content.RatingResponse
import com.vallaria.ppi.data.network.response.coverage.CoverageDetailResponse
import com.vallaria.ppi.data.network.response.coverage.CoverageResponse
import com.vallaria.ppi.data.network.response.faq.FaqResponse
import com.vallaria.ppi.data.network.response.guidance.GuidanceResponse
import com.vallaria.ppi.data.network.response.info.InfoResponse
import com.vallaria.ppi.data.network.response.legend.LegendResponse
import com.vallaria.ppi.data.network.response.log.SaveLogResponse
import com.vallaria.ppi.data.network.response.message.MessageResponse
import com.vallaria.ppi.data.network.response.mux.MuxResponse
import com.vallaria.ppi.data.network.response.news.NewsDetailResponse
import com.vallaria.ppi.data.network.response.news.NewsResponse
import com.vallaria.ppi.data.network.response.perangkat.PerangkatResponse

import okhttp3.MultipartBody

interface DashboardRepository {
    /**
     * Takes no arguments, so it covers the whole antenna list; narrower lookups go through
     * getAntennaById and getAntennaByContent.
     */
    suspend fun getAntennaList(): LiveData<out AntennaResponse>
    suspend fun getChannelList(): LiveData<out ChannelResponse>
    suspend fun getChannelById(idChannel: Int): LiveData<out ChannelDetailResponse>
    /**
     * Takes an antenna id and returns channels, mirroring fetchChannelAntenna.
     */
    suspend fun getChannelByAntennaId(idAntenna: Int): LiveData<out ChannelAntennaResponse>
    suspend fun getAntennaById(
        idAntenna: Int
    ): LiveData<out AntennaDetailResponse>

    /**
     * content is a String key, not a numeric id, matching fetchAntennaContent.
     */
    suspend fun getAntennaByContent(
        content: String
    ): LiveData<out AntennaContentResponse>

    suspend fun getCoverageList(): LiveData<out CoverageResponse>
    /**
     * Matches fetchCoverageDetail: the response itself is returned, not LiveData, and null when
     * offline.
     */
    suspend fun getCoverageById(idCoverage: Int): CoverageDetailResponse?
    suspend fun getMuxArea(idArea: Int): LiveData<out MuxResponse>
    /**
     * Same argument and response type as getMuxArea, so callers that observe both must keep the
     * two LiveData apart.
     */
    suspend fun getMuxOptArea(idArea: Int): LiveData<out MuxResponse>
    /**
     * idMux is a String, like search, rating_id and order.
     */
    suspend fun getContentList(
        idMux: String,
        search: String,
        rating_id: String,
        order: String
    ): LiveData<out ContentResponse>
    /**
     * The rating list has no filter arguments, while getContentList takes a rating_id as a String.
     */
    suspend fun getRating(): LiveData<out RatingResponse>
    suspend fun getInfoList(): LiveData<out InfoResponse>
    suspend fun getMapLegendList(): LiveData<out LegendResponse>
    suspend fun getFaqList(): LiveData<out FaqResponse>
    suspend fun getContactList(): LiveData<out ContactResponse>
    /**
     * Like the reads, this returns LiveData, so the outcome of saving a message is observed rather
     * than returned; propFile is required.
     */
    suspend fun postSaveMessage(
        type: String,
        name: String,
        email: String,
        receiver: String,
        transmitter: String,
        message: String,
        location: String,
        phone: String,
        propFile: MultipartBody.Part
    ): LiveData<out MessageResponse>

    suspend fun postSaveSearchLog(
        ip: String,
        keyword: String
    ): LiveData<out SaveLogResponse>

    /**
     * Paging and sort values pass as Strings, matching fetchNews.
     */
    suspend fun getNewsList(
        limit: String,
        offset: String,
        orderBy: String,
        search: String,
        order: String
    ): LiveData<out NewsResponse>

    suspend fun getNewsDetail(
        id: String
    ): LiveData<out NewsDetailResponse>

    suspend fun getServiceList(): LiveData<out ServiceResponse>

    suspend fun getGuidanceList(): LiveData<out GuidanceResponse>

    suspend fun getAreaOfServiceById(
        idArea: Int
    ): LiveData<out AreaOfServiceResponse>

    /**
     * Same arguments as getNewsList.
     */
    suspend fun getPerangkatList(
        limit: String,
        offset: String,
        orderBy: String,
        search: String,
        order: String
    ): LiveData<out PerangkatResponse>

    /**
     * Named getDetailContent, while the source call is fetchContentDetail; it takes a String id.
     */
    suspend fun getDetailContent(
        id: String
    ): LiveData<out ContentDetailResponse>
}
