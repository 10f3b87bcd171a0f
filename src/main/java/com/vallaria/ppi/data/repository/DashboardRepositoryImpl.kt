/*
 * Supplies the dashboard's antenna, coverage, channel, mux, content, news, device, contact and
 * help data by driving one DashboardNetworkSource. Nearly every method runs two steps on
 * Dispatchers.IO: it calls a fetch method on the source, then reads a matching LiveData property
 * from that same source, and that property becomes the return value. The source holds the state
 * shared between the two steps, so each property is read only after its fetch call has returned.
 * getCoverageById alone skips the dispatcher switch and returns the fetched object directly,
 * possibly null.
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
import com.vallaria.ppi.data.network.source.DashboardNetworkSource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MultipartBody

/**
 * Each method delegates to DashboardNetworkSource and adds no caching, mapping or validation.
 * Arguments are forwarded unchanged.
 */
class DashboardRepositoryImpl(private val dashboardNetworkSource: DashboardNetworkSource) : DashboardRepository {

    /**
     * Every LiveData method below uses this fetch-then-read order. withContext returns the value
     * of its block's last expression, so the property read after fetchAntenna is what the caller
     * receives.
     */
    override suspend fun getAntennaList(): LiveData<out AntennaResponse> {
        // withContext suspends the caller until the block completes, so the caller resumes only
        // after both the fetch call and the property read have run on an IO thread.
        return withContext(Dispatchers.IO) {
            // Any value fetchAntenna returns is discarded. The result reaches the caller only
            // through the property read on the next line.
            dashboardNetworkSource.fetchAntenna()
            // What this property holds is decided by the source. This method only ensures it is
            // read after fetchAntenna has returned.
            dashboardNetworkSource.getAntenna
        }
    }

    /**
     * idAntenna goes only to the fetch call. The property read takes no id, so the same source
     * property is returned whatever id is passed.
     */
    override suspend fun getAntennaById(idAntenna: Int): LiveData<out AntennaDetailResponse> {
        return withContext(Dispatchers.IO){
            dashboardNetworkSource.fetchAntennaDetail(idAntenna)
            dashboardNetworkSource.getAntennaById
        }
    }

    override suspend fun getCoverageList(): LiveData<out CoverageResponse> {
        return withContext(Dispatchers.IO){
            dashboardNetworkSource.fetchCoverage()
            dashboardNetworkSource.getCoverage
        }
    }

    /**
     * Unlike its neighbours, this method returns a plain nullable object rather than LiveData and
     * has no withContext. fetchCoverageDetail therefore runs in whatever context the caller is
     * using, and a null from the source reaches the caller as is, with no fallback here.
     */
    override suspend fun getCoverageById(idCoverage: Int): CoverageDetailResponse? {
        return dashboardNetworkSource.fetchCoverageDetail(idCoverage)
    }

    override suspend fun getAntennaByContent(content: String): LiveData<out AntennaContentResponse> {
        return withContext(Dispatchers.IO){
            dashboardNetworkSource.fetchAntennaContent(content)
            dashboardNetworkSource.getAntennaByContent
        }
    }

    override suspend fun getChannelByAntennaId(idAntenna: Int): LiveData<out ChannelAntennaResponse> {
        return withContext(Dispatchers.IO) {
            dashboardNetworkSource.fetchChannelAntenna(idAntenna)
            dashboardNetworkSource.getChannelByAntennaId
        }
    }

    override suspend fun getAreaOfServiceById(idArea: Int): LiveData<out AreaOfServiceResponse> {
        return withContext(Dispatchers.IO) {
            dashboardNetworkSource.fetchAreaOfService(idArea)
            dashboardNetworkSource.getAreaOfServiceById
        }
    }

    /**
     * getMuxArea and getMuxOptArea both yield MuxResponse for an idArea, but they call different
     * fetch methods and read different source properties.
     */
    override suspend fun getMuxArea(idArea: Int): LiveData<out MuxResponse> {
        return withContext(Dispatchers.IO) {
            dashboardNetworkSource.fetchMuxArea(idArea)
            dashboardNetworkSource.getMuxArea
        }
    }

    /**
     * This method reads getMuxOptArea, not getMuxArea. Pointing it at the other property would
     * compile, because both have the same type.
     */
    override suspend fun getMuxOptArea(idArea: Int): LiveData<out MuxResponse> {
        return withContext(Dispatchers.IO) {
            dashboardNetworkSource.fetchMuxOptArea(idArea)
            dashboardNetworkSource.getMuxOptArea
        }
    }

    override suspend fun getChannelList(): LiveData<out ChannelResponse> {
        return withContext(Dispatchers.IO){
            dashboardNetworkSource.fetchChannel()
            dashboardNetworkSource.getChannel
        }
    }

    /**
     * idChannel is an Int, as are the ids in the antenna, coverage and area methods above.
     */
    override suspend fun getChannelById(idChannel: Int): LiveData<out ChannelDetailResponse> {
        return withContext(Dispatchers.IO) {
            dashboardNetworkSource.fetchChannelDetail(idChannel)
            dashboardNetworkSource.getChannelById
        }
    }

    /**
     * ip and keyword are passed straight to the source. Nothing here rejects or substitutes them.
     */
    override suspend fun postSaveSearchLog(ip: String, keyword: String): LiveData<out SaveLogResponse> {
        return withContext(Dispatchers.IO) {
            dashboardNetworkSource.fetchSaveSearchLog(ip, keyword)
            dashboardNetworkSource.postSaveSearchLog
        }
    }

    override suspend fun postSaveMessage(
        type: String,
        name: String,
        email: String,
        receiver: String,
        transmitter: String,
        message: String,
        location: String,
        phone: String,
        propFile: MultipartBody.Part
    ): LiveData<out MessageResponse> {
        return withContext(Dispatchers.IO){
            // All nine arguments go to the source in the same order as this method's parameters.
            // Reordering either list would misassign fields of the same String type without a
            // compile error.
            dashboardNetworkSource.fetchSaveMessage(
                type,
                name,
                email,
                receiver,
                transmitter,
                message,
                location,
                phone,
                propFile
            )
            // The caller gets the source's postSaveMessage property. Any value fetchSaveMessage
            // returns is not used.
            dashboardNetworkSource.postSaveMessage
        }
    }

    override suspend fun getContactList(): LiveData<out ContactResponse> {
        return withContext(Dispatchers.IO){
            dashboardNetworkSource.fetchContact()
            dashboardNetworkSource.getContact
        }
    }

    /**
     * limit and offset arrive as String and are not parsed or range-checked here. A non-numeric
     * value reaches the source as is.
     */
    override suspend fun getNewsList(limit: String, offset: String, orderBy: String, search: String, order: String): LiveData<out NewsResponse> {
        return withContext(Dispatchers.IO){
            dashboardNetworkSource.fetchNews(limit, offset, orderBy, search, order)
            dashboardNetworkSource.getNews
        }
    }

    /**
     * The id is a String here, unlike the Int ids of the antenna, coverage and channel lookups,
     * and it is forwarded without parsing.
     */
    override suspend fun getNewsDetail(id: String): LiveData<out NewsDetailResponse> {
        return withContext(Dispatchers.IO){
            dashboardNetworkSource.fetchNewsDetail(id)
            dashboardNetworkSource.getNewsDetail
        }
    }

    /**
     * Takes the same five pagination and sort arguments as getNewsList, in the same order, so the
     * unparsed String limit and offset noted there apply here too.
     */
    override suspend fun getPerangkatList(limit: String, offset: String, orderBy: String, search: String, order: String): LiveData<out PerangkatResponse> {
        return withContext(Dispatchers.IO){
            dashboardNetworkSource.fetchPerangkat(limit, offset, orderBy, search, order)
            dashboardNetworkSource.getPerangkat
        }
    }

    /**
     * rating_id keeps its name as given. All four Strings go to fetchContent in parameter order,
     * and because they share one type, a swapped pair would still compile.
     */
    override suspend fun getContentList(idMux: String, search: String, rating_id: String, order: String): LiveData<out ContentResponse> {
        return withContext(Dispatchers.IO){
            dashboardNetworkSource.fetchContent(idMux, search, rating_id, order)
            dashboardNetworkSource.getContent
        }
    }

    /**
     * Takes a String id, like getNewsDetail, and reads the getContentDetail property after
     * fetchContentDetail returns.
     */
    override suspend fun getDetailContent(id: String): LiveData<out ContentDetailResponse> {
        return withContext(Dispatchers.IO){
            dashboardNetworkSource.fetchContentDetail(id)
            dashboardNetworkSource.getContentDetail
        }
    }

    /**
     * This method and the list methods after it take no arguments, so every call issues the same
     * fetch with nothing to vary it.
     */
    override suspend fun getRating(): LiveData<out RatingResponse> {
        return withContext(Dispatchers.IO){
            dashboardNetworkSource.fetchRating()
            dashboardNetworkSource.getRating
        }
    }
    override suspend fun getFaqList(): LiveData<out FaqResponse> {
        return withContext(Dispatchers.IO){
            dashboardNetworkSource.fetchFaq()
            dashboardNetworkSource.getFaq
        }
    }

    override suspend fun getGuidanceList(): LiveData<out GuidanceResponse> {
        return withContext(Dispatchers.IO){
            dashboardNetworkSource.fetchGuidance()
            dashboardNetworkSource.getGuidance
        }
    }

    override suspend fun getInfoList(): LiveData<out InfoResponse> {
        return withContext(Dispatchers.IO){
            dashboardNetworkSource.fetchInfo()
            dashboardNetworkSource.getInfo
        }
    }

    /**
     * Follows the same no-argument pattern: fetchMapLegend runs first, then the getMapLegend
     * property is returned.
     */
    override suspend fun getMapLegendList(): LiveData<out LegendResponse> {
        return withContext(Dispatchers.IO){
            dashboardNetworkSource.fetchMapLegend()
            dashboardNetworkSource.getMapLegend
        }
    }

    /**
     * ServiceResponse comes from a db entity package, as AntennaResponse does, while the other
     * return types come from network response packages. This method handles both kinds the same
     * way.
     */
    override suspend fun getServiceList(): LiveData<out ServiceResponse> {
        return withContext(Dispatchers.IO){
            dashboardNetworkSource.fetchService()
            dashboardNetworkSource.getService
        }
    }
}
