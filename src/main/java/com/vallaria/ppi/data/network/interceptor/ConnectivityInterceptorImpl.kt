/*
 * Checks that a network is up before each request, then turns every reply except HTTP 200, and any
 * socket timeout, into an exception with a localized message. intercept runs once per call inside
 * the client built by DashboardApiService and calls isOnline first.
 */
package com.vallaria.ppi.data.network.interceptor

import android.content.Context
import android.net.ConnectivityManager
import com.vallaria.ppi.R
import com.vallaria.ppi.internal.GeneralException
import com.vallaria.ppi.internal.NoConnectivityException
import okhttp3.Interceptor
import okhttp3.Response
import java.net.SocketTimeoutException

class ConnectivityInterceptorImpl(context: Context): ConnectivityInterceptor{

    /**
     * The application context outlives any activity, so keeping it here holds no screen in memory.
     */
    private val appContext = context.applicationContext

    override fun intercept(chain: Interceptor.Chain): Response {
        if(!isOnline()) throw NoConnectivityException(appContext.getString(R.string.no_internet))
        try{
            val request = chain.request()
            val response = chain.proceed(request)

            // Only exactly 200 passes, so 201 or any other 2xx also throws. For example, 204 gives
            // data_not_found, 401 gives user_unauthorized, and 500 falls to the last branch and
            // reports request_time_out.
            if(response.code==200) {
                return response
            }
            // The response goes unread, so its body and connection are released here.
            response.close()
            // The code can still be read after close because it lives on the response object, not
            // in the closed body.
            if(response.code==204) {
                throw GeneralException(appContext.getString(R.string.data_not_found))
            }else if(response.code==401) {
                throw GeneralException(appContext.getString(R.string.user_unauthorized))
            } else {
                throw GeneralException(appContext.getString(R.string.request_time_out))
            }
        } catch (e: SocketTimeoutException){
            throw GeneralException(appContext.getString(R.string.request_time_out))
        }
    }

    private fun isOnline(): Boolean{
        val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no default network, and that case counts as
        // offline.
        val netInfo = connectivityManager.activeNetworkInfo
        return netInfo != null && netInfo.isConnected
    }
}
