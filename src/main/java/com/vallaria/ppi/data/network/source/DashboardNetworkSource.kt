/*
 * Declares the dashboard's remote data calls as pairs of a suspend fetch function and a read-only
 * LiveData property. Every fetch except fetchCoverageDetail returns Unit, so its result can only
 * reach a caller through the matching property, which the caller observes around the fetch. Ids
 * are Int for antenna, channel, coverage, mux and area-of-service calls, and String for content
 * and news. Paging and ordering values are Strings throughout, and the message upload carries an
 * okhttp MultipartBody.Part.
 */
package com.vallaria.ppi.data.network.source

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

interface DashboardNetworkSource {
    /**
     * Typed by a class from the db entity package, as is getService, while the other properties
     * use network response types.
     */
    val getAntenna: LiveData<AntennaResponse>
    val getAntennaById: LiveData<AntennaDetailResponse>
    suspend fun fetchAntenna()
    suspend fun fetchAntennaDetail(
        idAntenna: Int
    )

    val getAntennaByContent: LiveData<AntennaContentResponse>
    suspend fun fetchAntennaContent(
        content: String
    )

    val getChannel: LiveData<ChannelResponse>
    val getChannelById: LiveData<ChannelDetailResponse>
    /**
     * Paired with fetchChannelAntenna, which takes an antenna id, not a channel id.
     */
    val getChannelByAntennaId: LiveData<ChannelAntennaResponse>
    suspend fun fetchChannel()

    suspend fun fetchChannelDetail(
        idChannel: Int
    )

    suspend fun fetchChannelAntenna(
        idAntenna: Int
    )

    val getCoverage: LiveData<CoverageResponse>
    suspend fun fetchCoverage()
    /**
     * Unlike the other calls, coverage detail is returned directly to the caller and has no
     * LiveData property; null means the device was offline.
     */
    suspend fun fetchCoverageDetail(
        idCoverage: Int
    ): CoverageDetailResponse?

    val getMuxArea: LiveData<MuxResponse>
    suspend fun fetchMuxArea(
        idArea: Int
    )

    /**
     * Same MuxResponse type as getMuxArea, so the two are told apart only by which property is
     * observed and which of fetchMuxArea or fetchMuxOptArea ran.
     */
    val getMuxOptArea: LiveData<MuxResponse>
    suspend fun fetchMuxOptArea(
        idArea: Int
    )

    val getContent: LiveData<ContentResponse>
    /**
     * The id here is a String, unlike the Int ids used by antenna, channel and coverage.
     */
    suspend fun fetchContent(
        id: String,
        search: String,
        rating_id: String,
        order: String
    )

    /**
     * Ratings are listed on their own, while fetchContent takes a rating_id as a String filter.
     */
    val getRating: LiveData<RatingResponse>
    suspend fun fetchRating()

    val getInfo: LiveData<InfoResponse>
    suspend fun fetchInfo()

    val getMapLegend: LiveData<LegendResponse>
    suspend fun fetchMapLegend()

    val getFaq: LiveData<FaqResponse>
    suspend fun fetchFaq()

    val getContact: LiveData<ContactResponse>
    suspend fun fetchContact()

    val postSaveMessage: LiveData<MessageResponse>
    /**
     * propFile is non-nullable, so every saved message must carry a multipart file part; all other
     * fields are plain Strings.
     */
    suspend fun fetchSaveMessage(
        type: String,
        name: String,
        email: String,
        receiver: String,
        transmitter: String,
        message: String,
        location: String,
        phone: String,
        propFile: MultipartBody.Part
    )

    val postSaveSearchLog: LiveData<SaveLogResponse>
    /**
     * The caller supplies the ip as a String; nothing here reads the device address.
     */
    suspend fun fetchSaveSearchLog(
        ip: String,
        keyword: String
    )

    val getNews: LiveData<NewsResponse>
    /**
     * limit and offset are Strings, so a caller paging with Int counters must convert them, for
     * example offset "20" for the third page of 10 items.
     */
    suspend fun fetchNews(
        limit: String,
        offset: String,
        orderBy: String,
        search: String,
        order: String
    )

    val getNewsDetail: LiveData<NewsDetailResponse>
    suspend fun fetchNewsDetail(
        id: String
    )

    val getService: LiveData<ServiceResponse>
    suspend fun fetchService()

    val getGuidance: LiveData<GuidanceResponse>
    suspend fun fetchGuidance()

    val getAreaOfServiceById: LiveData<AreaOfServiceResponse>
    suspend fun fetchAreaOfService(
        idArea: Int
    )

    val getPerangkat: LiveData<PerangkatResponse>
    /**
     * Takes the same arguments as fetchNews.
     */
    suspend fun fetchPerangkat(
        limit: String,
        offset: String,
        orderBy: String,
        search: String,
        order: String
    )

    /**
     * Content detail takes a String id, like fetchContent and unlike the Int ids of antenna and
     * channel detail.
     */
    val getContentDetail: LiveData<ContentDetailResponse>
    suspend fun fetchContentDetail(
        id: String
    )
}
