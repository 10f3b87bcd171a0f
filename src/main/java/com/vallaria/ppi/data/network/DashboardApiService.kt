/*
 * Declares the app's REST calls under the /api2/ path and builds the client that runs them. Each
 * method maps to one endpoint. Reads pass their arguments as URL query parameters, the search log
 * goes as a form body and the message as a multipart body. Every call returns a Deferred whose
 * await yields the parsed response or throws. The companion invoke wires up the interceptors,
 * timeouts and converters, so callers get an instance through it, passing in the connectivity
 * check, rather than implementing the interface.
 */
package com.vallaria.ppi.data.network

import com.vallaria.ppi.base.Config
import com.vallaria.ppi.data.db.entity.antenna.AntennaResponse
import com.vallaria.ppi.data.db.entity.coverage.ServiceResponse
import com.vallaria.ppi.data.network.interceptor.ConnectivityInterceptor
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
import com.vallaria.ppi.data.network.response.perangkat.PerangkatCatResponse
import com.vallaria.ppi.data.network.response.perangkat.PerangkatResponse
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import kotlinx.coroutines.Deferred
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import java.util.concurrent.TimeUnit

interface DashboardApiService {

    /**
     * Calling this starts the request at once. The four strings become channel_id, search,
     * rating_id and order in the query, so the Kotlin parameter rating is sent under the name
     * rating_id.
     */
    @GET("get_broadcast_content_v3")
    fun getBroadcastContent(
        @Query("channel_id") channel_id: String,
        @Query("search") search: String,
        @Query("rating_id") rating: String,
        @Query("order") order: String): Deferred<ContentResponse>

    @GET("get_broadcast_content_detail_v3")
    fun getBroadcastContentDetail(
        @Query("id") id: String): Deferred<ContentDetailResponse>

    /**
     * limit, offset, order_by, search and order all travel as query strings, in the same
     * five-parameter shape that getNews uses below.
     */
    @GET("get_perangkat")
    fun getPerangkat(
        @Query("limit") limit: String,
        @Query("offset") offset: String,
        @Query("order_by") orderBy: String,
        @Query("search") search: String,
        @Query("order") order: String): Deferred<PerangkatResponse>

    /**
     * Category and merk lists share one response type, so the same parsing serves both.
     */
    @GET("get_perangkat_category")
    fun getPerangkatCategory(): Deferred<PerangkatCatResponse>

    @GET("get_perangkat_merk")
    fun getPerangkatMerk(): Deferred<PerangkatCatResponse>

    /**
     * Uses the same get_perangkat endpoint as the list call but sends only id, and parses the
     * reply with the same PerangkatResponse type.
     */
    @GET("get_perangkat")
    fun getPerangkatDetail(
        @Query("id") id: String): Deferred<PerangkatResponse>

    @GET("get_news")
    fun getNews(
        @Query("limit") limit: String,
        @Query("offset") offset: String,
        @Query("order_by") orderBy: String,
        @Query("search") search: String,
        @Query("order") order: String): Deferred<NewsResponse>

    @GET("get_news_detail")
    fun getNewsById(
        @Query("id") id: String): Deferred<NewsDetailResponse>

    @GET("get_channel")
    fun getChannel(): Deferred<ChannelResponse>

    /**
     * An Int query value is written in decimal form, so id 7 is sent as id=7.
     */
    @GET("get_channel_by_id")
    fun getChannelById(
        @Query("id") id: Int): Deferred<ChannelDetailResponse>

    @GET("channel_on_antenna")
    fun getChannelOnAntenna(
        @Query("id") id: String): Deferred<ContentDetailResponse>

    @GET("get_rating")
    fun getRating(): Deferred<RatingResponse>

    @GET("get_antenna")
    fun getAntenna(): Deferred<AntennaResponse>

    @GET("get_antenna_by_id")
    fun getAntennaById(
        @Query("id") id: Int): Deferred<AntennaDetailResponse>

    @GET("get_antenna_by_content")
    fun getAntennaByContent(
        @Query("content") content: String): Deferred<AntennaContentResponse>

    @GET("get_channel_by_antenna_id_v2")
    fun getChannelByAntennaId(
        @Query("id") id: Int): Deferred<ChannelAntennaResponse>

    @GET("get_coverage")
    fun getCoverage(): Deferred<CoverageResponse>

    @GET("get_coverage_by_id")
    fun getCoverageById(
        @Query("id") id: Int): Deferred<CoverageDetailResponse>

    @GET("get_area_of_service_coordinate")
    fun getService(): Deferred<ServiceResponse>

    @POST("save_search_log")
    @FormUrlEncoded
    fun saveSearchLog(
        @Field("ip") ip: String,
        @Field("keyword") keyword: String): Deferred<SaveLogResponse>

    /**
     * Both mux calls send the area id under the name area_service_id and parse the reply into
     * MuxResponse.
     */
    @GET("get_mux_on_area")
    fun getMuxArea(
        @Query("area_service_id") id: Int): Deferred<MuxResponse>

    @GET("get_mux_operator_on_area")
    fun getMuxOptArea(
        @Query("area_service_id") id: Int): Deferred<MuxResponse>

    @GET("get_map_legend")
    fun getMapLegend(): Deferred<LegendResponse>

    @GET("get_city_by_area_id")
    fun getAreaOfServiceById(
        @Query("id") id: Int): Deferred<AreaOfServiceResponse>

    @GET("information_get")
    fun getInfo(): Deferred<InfoResponse>

    @GET("guidance_get")
    fun getGuidance(): Deferred<GuidanceResponse>

    @GET("contact_get")
    fun getContact(): Deferred<ContactResponse>

    @GET("faq_get")
    fun getFaq(): Deferred<FaqResponse>

    /**
     * String parts go as plain text through the scalars converter registered below. The unnamed
     * image part needs a MultipartBody.Part, which carries its own part name.
     */
    @Multipart
    @POST("save_message")
    fun saveMessage(
        @Part("type") type: String,
        @Part("name") name: String,
        @Part("email") email: String,
        @Part("receiver") receiver: String,
        @Part("transmitter") transmitter: String,
        @Part("message") message: String,
        @Part("location") location: String,
        @Part("phone") phone: String,
        @Part image: MultipartBody.Part): Deferred<MessageResponse>

    companion object {
        // Kotlin's invoke operator lets callers write DashboardApiService(connectivityInterceptor)
        // as if calling a constructor. Each call builds a fresh OkHttpClient, with its own
        // connection pool, and a fresh Retrofit instance.
        operator fun invoke(
            connectivityInterceptor: ConnectivityInterceptor
        ): DashboardApiService {

            val requestInterceptor = Interceptor { chain ->

                val url = chain.request()
                    .url
                    .newBuilder()
                    .build()

                val request = chain.request()
                    .newBuilder()
                    .url(url)
                    .build()

                return@Interceptor chain.proceed(request)
            }

            val loggingInterceptor = HttpLoggingInterceptor()
            // BODY level logs the request and status lines, headers and full bodies of every
            // request and response, including the multipart message image.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

            // Application interceptors run in the order they are added. The connectivity check
            // therefore sees each call before the logger, so an offline call throws before
            // anything is logged. The logger sits nearer the network and logs each response before
            // the connectivity check turns a non-200 code into an exception. A connect or read
            // that exceeds 50 seconds raises SocketTimeoutException, which the connectivity
            // interceptor catches.
            val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(requestInterceptor)
                .addInterceptor(connectivityInterceptor)
                .addInterceptor(loggingInterceptor)
                .connectTimeout(50, TimeUnit.SECONDS)
                .readTimeout(50, TimeUnit.SECONDS)
                .build()

            // Retrofit needs a base URL ending in a slash, which the /api2/ suffix provides, so a
            // relative path such as get_news resolves under api2/. Converters are tried in the
            // order added: scalars takes String and primitive values, and Gson takes the response
            // data classes that scalars declines. The coroutine adapter makes the Deferred return
            // types work, and an exception thrown by any interceptor surfaces when the caller
            // awaits.
            return Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(Config.getUrl()+"/api2/")
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(DashboardApiService::class.java)
        }
    }
}
