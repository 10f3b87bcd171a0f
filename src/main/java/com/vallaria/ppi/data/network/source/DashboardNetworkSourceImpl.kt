/*
 * Wraps the dashboard API service so that each remote read or save is awaited inside a suspend
 * function and its response is posted into a matching MutableLiveData, which the class exposes
 * only as read-only LiveData. Callers run a fetch method from a coroutine and observe the paired
 * property; the fetch methods return nothing, so observing is the only way to get the result,
 * except for fetchCoverageDetail, which returns its response directly. Each holder keeps its last
 * posted value, so a failed fetch leaves observers with the previous response, or with none. A
 * NoConnectivityException is logged and swallowed in every fetch except fetchAntenna, and any
 * other exception reaches the caller. Fetches need no particular order, since each writes only its
 * own holder.
 */
package com.vallaria.ppi.data.network.source

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.vallaria.ppi.data.db.entity.antenna.AntennaResponse
import com.vallaria.ppi.data.db.entity.coverage.ServiceResponse
import com.vallaria.ppi.data.network.DashboardApiService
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
import com.vallaria.ppi.internal.NoConnectivityException
import okhttp3.MultipartBody

/**
 * The service is the only collaborator. Apart from it, the class holds only the LiveData holders
 * below, one per endpoint, and no two fetch methods write the same holder.
 */
class DashboardNetworkSourceImpl(private val dashboardApiService: DashboardApiService) : DashboardNetworkSource {

    /**
     * Holders start with no value, so an observer that subscribes before the first successful
     * fetch receives nothing until a response is posted.
     */
    private val _getAntenna               = MutableLiveData<AntennaResponse>()
    private val _getAntennaById           = MutableLiveData<AntennaDetailResponse>()
    private val _getCoverage              = MutableLiveData<CoverageResponse>()
    private val _getAntennaByContent      = MutableLiveData<AntennaContentResponse>()
    private val _getChannelByAntennaId    = MutableLiveData<ChannelAntennaResponse>()
    private val _getAreaOfServiceById     = MutableLiveData<AreaOfServiceResponse>()
    private val _getMuxArea               = MutableLiveData<MuxResponse>()
    private val _getMuxOptArea            = MutableLiveData<MuxResponse>()
    private val _getChannel               = MutableLiveData<ChannelResponse>()
    private val _getChannelById           = MutableLiveData<ChannelDetailResponse>()
    private val _postSaveSearchLog        = MutableLiveData<SaveLogResponse>()
    private val _postSaveMessage          = MutableLiveData<MessageResponse>()
    private val _getContact               = MutableLiveData<ContactResponse>()

    /**
     * Same pattern as the group above: each holder is written only by its own fetch method and
     * read through its own getter.
     */
    private val _getNews                  = MutableLiveData<NewsResponse>()
    private val _getNewsDetail            = MutableLiveData<NewsDetailResponse>()
    private val _getPerangkat             = MutableLiveData<PerangkatResponse>()
    private val _getContent               = MutableLiveData<ContentResponse>()
    private val _getContentDetail         = MutableLiveData<ContentDetailResponse>()
    private val _getRating                = MutableLiveData<RatingResponse>()
    private val _getFaq                   = MutableLiveData<FaqResponse>()
    private val _getGuidance              = MutableLiveData<GuidanceResponse>()
    private val _getInfo                  = MutableLiveData<InfoResponse>()
    private val _getMapLegend             = MutableLiveData<LegendResponse>()
    private val _getService               = MutableLiveData<ServiceResponse>()

    /**
     * The getter returns the mutable holder typed as LiveData, so outside code can observe it but
     * cannot post to it.
     */
    override val getAntenna: LiveData<AntennaResponse>
        get() = _getAntenna

    /**
     * There is no try block here, so a NoConnectivityException, like any other exception from the
     * call or from await, propagates to the caller instead of being logged.
     */
    override suspend fun fetchAntenna() {
        val result = dashboardApiService.getAntenna().await()
        // postValue may be called off the main thread; it hands the value to the main thread, and
        // if two posts land before that thread runs, observers see only the later one.
        _getAntenna.postValue(result)
    }

    override val getAntennaById: LiveData<AntennaDetailResponse>
        get() = _getAntennaById

    override suspend fun fetchAntennaDetail(idAntenna : Int) {
        try {
            val result = dashboardApiService.getAntennaById(idAntenna).await()

            _getAntennaById.postValue(result)
        } catch (e: NoConnectivityException) {
            // After this log nothing is posted, so getAntennaById keeps whatever detail it held
            // before, which may belong to a different idAntenna.
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    override val getCoverage: LiveData<CoverageResponse>
        get() = _getCoverage

    override suspend fun fetchCoverage() {
        try {
            val result = dashboardApiService.getCoverage().await()

            _getCoverage.postValue(result)
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    /**
     * The result is returned to the caller instead of being posted, so there is no LiveData for
     * coverage detail, and a null return means the connectivity catch branch ran.
     */
    override suspend fun fetchCoverageDetail(idCoverage : Int): CoverageDetailResponse? {
        return try {
            dashboardApiService.getCoverageById(idCoverage).await()
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
            // The catch branch evaluates to null, which becomes the value of the whole try
            // expression and so the return value.
            null
        }
    }

    override val getAntennaByContent: LiveData<AntennaContentResponse>
        get() = _getAntennaByContent

    /**
     * content is passed to getAntennaByContent unchanged; this method does not check for an empty
     * string.
     */
    override suspend fun fetchAntennaContent(content : String) {
        try {
            val result = dashboardApiService.getAntennaByContent(content).await()

            _getAntennaByContent.postValue(result)
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    override val getChannelByAntennaId: LiveData<ChannelAntennaResponse>
        get() = _getChannelByAntennaId

    override suspend fun fetchChannelAntenna(idAntenna : Int) {
        try {
            val result = dashboardApiService.getChannelByAntennaId(idAntenna).await()

            _getChannelByAntennaId.postValue(result)
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    override val getAreaOfServiceById: LiveData<AreaOfServiceResponse>
        get() = _getAreaOfServiceById

    override suspend fun fetchAreaOfService(idArea : Int) {
        try {
            val result = dashboardApiService.getAreaOfServiceById(idArea).await()

            _getAreaOfServiceById.postValue(result)
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    /**
     * getMuxArea and getMuxOptArea both carry MuxResponse but use separate holders, so the two
     * results for the same area never overwrite each other.
     */
    override val getMuxArea: LiveData<MuxResponse>
        get() = _getMuxArea

    override val getMuxOptArea: LiveData<MuxResponse>
        get() = _getMuxOptArea

    /**
     * Example: fetchMuxArea(5) posts only into getMuxArea, and a later fetchMuxOptArea(5) leaves
     * that value untouched.
     */
    override suspend fun fetchMuxArea(idArea : Int) {
        try {
            val result = dashboardApiService.getMuxArea(idArea).await()

            _getMuxArea.postValue(result)
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    override suspend fun fetchMuxOptArea(idArea: Int) {
        try {
            val result = dashboardApiService.getMuxOptArea(idArea).await()

            _getMuxOptArea.postValue(result)
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    override val getChannel: LiveData<ChannelResponse>
        get() = _getChannel

    /**
     * Takes no arguments, so each call asks for the same list and replaces the held
     * ChannelResponse with the newest reply.
     */
    override suspend fun fetchChannel() {
        try {
            val result = dashboardApiService.getChannel().await()

            _getChannel.postValue(result)
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    override val getChannelById: LiveData<ChannelDetailResponse>
        get() = _getChannelById

    /**
     * If calls with different ids overlap, whichever response finishes last is posted last and
     * wins, not necessarily the one for the most recently requested idChannel.
     */
    override suspend fun fetchChannelDetail(idChannel : Int) {
        try {
            val result = dashboardApiService.getChannelById(idChannel).await()

            _getChannelById.postValue(result)
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    override val postSaveSearchLog: LiveData<SaveLogResponse>
        get() = _postSaveSearchLog

    /**
     * The response is posted like any read, so observers of postSaveSearchLog see the save result.
     */
    override suspend fun fetchSaveSearchLog(ip : String, keyword: String) {
        try {
            // ip and keyword are passed to saveSearchLog positionally in that order, so both being
            // String means a swap would still compile.
            val result = dashboardApiService.saveSearchLog(ip, keyword).await()

            _postSaveSearchLog.postValue(result)
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    override val postSaveMessage: LiveData<MessageResponse>
        get() = _postSaveMessage

    /**
     * Every field is passed positionally, so the argument order here must stay in step with the
     * parameter order of saveMessage.
     */
    override suspend fun fetchSaveMessage(
        type: String,
        name: String,
        email: String,
        receiver: String,
        transmitter: String,
        message: String,
        location: String,
        phone: String,
        propFile: MultipartBody.Part
    ) {
        try {
            // The file part travels with the text fields in the same request.
            val result = dashboardApiService.saveMessage(
                type,name,email,receiver,transmitter,message,location,phone,propFile
            ).await()

            // Observers of postSaveMessage receive the server's reply to the submission; on
            // connectivity loss nothing is posted, and nothing is resent here.
            _postSaveMessage.postValue(result)
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    override val getContact: LiveData<ContactResponse>
        get() = _getContact

    /**
     * Parameterless read; a failed attempt leaves getContact unchanged.
     */
    override suspend fun fetchContact() {
        try {
            val result = dashboardApiService.getContact().await()

            _getContact.postValue(result)
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }


    override val getNews: LiveData<NewsResponse>
        get() = _getNews

    /**
     * Paging and sorting arguments are strings. They go to getNews unchanged, in the order limit,
     * offset, orderBy, search, order.
     */
    override suspend fun fetchNews(
        limit: String,
        offset: String,
        orderBy: String,
        search: String,
        order: String

    ) {
        try {
            // The let block only forwards the awaited response to postValue; it behaves the same
            // as the val result form used in the methods above.
            dashboardApiService.getNews(limit,offset,orderBy,search,order).await().let {
                _getNews.postValue(it)
            }
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    override val getNewsDetail: LiveData<NewsDetailResponse>
        get() = _getNewsDetail

    override suspend fun fetchNewsDetail(id: String) {
        try {
            // id is a String here, unlike the Int ids of the antenna and channel fetches, and is
            // passed to getNewsById unchanged.
            dashboardApiService.getNewsById(id).await().let {
                _getNewsDetail.postValue(it)
            }
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    override val getPerangkat: LiveData<PerangkatResponse>
        get() = _getPerangkat

    /**
     * Same shape as fetchNews: limit, offset, orderBy, search and order go positionally to
     * getPerangkat, and all are strings, so a reordering would compile but send the wrong values.
     */
    override suspend fun fetchPerangkat(
        limit: String,
        offset: String,
        orderBy: String,
        search: String,
        order: String
    ) {
        try {
            dashboardApiService.getPerangkat(limit,offset,orderBy,search,order).await().let {
                _getPerangkat.postValue(it)
            }
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    override val getContent: LiveData<ContentResponse>
        get() = _getContent

    override suspend fun fetchContent(
        channelId: String,
        search: String,
        rating_id: String,
        order: String
    ) {
        try {
            // Arguments go to getBroadcastContent in the order channelId, search, rating_id,
            // order, all as strings and without checks.
            dashboardApiService.getBroadcastContent(channelId,search,rating_id,order).await().let {
                _getContent.postValue(it)
            }
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    override val getContentDetail: LiveData<ContentDetailResponse>
        get() = _getContentDetail

    override suspend fun fetchContentDetail(id: String) {
        try {
            // The detail goes to its own holder, so loading one item does not disturb the list
            // held in getContent.
            dashboardApiService.getBroadcastContentDetail(id).await().let {
                _getContentDetail.postValue(it)
            }
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    override val getRating: LiveData<RatingResponse>
        get() = _getRating

    override suspend fun fetchRating() {
        try {
            // Each response replaces the whole previous value of getRating; nothing is merged with
            // earlier results.
            dashboardApiService.getRating().await().let {
                _getRating.postValue(it)
            }
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    override val getFaq: LiveData<FaqResponse>
        get() = _getFaq

    override suspend fun fetchFaq() {
        try {
            // Parameterless read whose reply replaces the held FaqResponse; failure behaves as in
            // the fetches above.
            dashboardApiService.getFaq().await().let {
                _getFaq.postValue(it)
            }
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    override val getGuidance: LiveData<GuidanceResponse>
        get() = _getGuidance

    override suspend fun fetchGuidance() {
        try {
            // Same flow as fetchFaq: await, then post into the guidance holder.
            dashboardApiService.getGuidance().await().let {
                _getGuidance.postValue(it)
            }
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    override val getInfo: LiveData<InfoResponse>
        get() = _getInfo

    override suspend fun fetchInfo() {
        try {
            // Same flow, posting into the info holder.
            dashboardApiService.getInfo().await().let {
                _getInfo.postValue(it)
            }
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    override val getMapLegend: LiveData<LegendResponse>
        get() = _getMapLegend

    override suspend fun fetchMapLegend() {
        try {
            // Posts into the legend holder; observers receive the legend only after this await
            // completes.
            dashboardApiService.getMapLegend().await().let {
                _getMapLegend.postValue(it)
            }
        } catch (e: NoConnectivityException) {
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }

    override val getService: LiveData<ServiceResponse>
        get() = _getService

    override suspend fun fetchService() {
        try {
            // The reply is typed ServiceResponse from the db entity package, like AntennaResponse
            // in fetchAntenna, but it is only posted here and not stored anywhere else.
            dashboardApiService.getService().await().let {
                _getService.postValue(it)
            }
        } catch (e: NoConnectivityException) {
            // Every swallowed connectivity failure is logged with the same tag and message, so the
            // log line alone does not say which endpoint failed; the attached exception is the
            // only further detail.
            Log.e("Connectivity", "No Internet Connection.", e)
        }
    }
}
