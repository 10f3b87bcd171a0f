/*
 * Gives the API client's connectivity check its own type, adding nothing to OkHttp's Interceptor.
 */
package com.vallaria.ppi.data.network.interceptor

import okhttp3.Interceptor

interface ConnectivityInterceptor: Interceptor
