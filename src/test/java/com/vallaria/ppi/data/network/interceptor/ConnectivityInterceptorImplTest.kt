/*
 * Checks how ConnectivityInterceptorImpl maps calls to outcomes. A local HttpServer answers each
 * path with the status it names. An OkHttp client with the interceptor and a 300 ms read timeout
 * sends the requests. call turns a response into "passed <code>" and a thrown IOException into its
 * message. The test asserts which codes pass and which message replaces each other case. It then
 * marks the active network disconnected and checks that the call fails without reaching the
 * server.
 */
package com.vallaria.ppi.data.network.interceptor

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.sun.net.httpserver.HttpServer
import com.vallaria.ppi.app
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class ConnectivityInterceptorImplTest {
    /**
     * Counts the requests that reach the server, so the offline case can show that none was sent.
     */
    private val hits = AtomicInteger()
    /**
     * Holds /slow past the client's read timeout. It is released in stop so the blocked handler
     * thread can end.
     */
    private val release = CountDownLatch(1)

    /** Answers /<code> with that status; /slow only once released. */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        // A cached pool lets a handler blocked on release leave the later requests still answered.
        executor = Executors.newCachedThreadPool()
        createContext("/") { ex ->
            hits.incrementAndGet()
            val path = ex.requestURI.path.drop(1)
            if (path == "slow") release.await()
            // A length of -1 sends no body, and a path that is not a number is answered with 200.
            ex.sendResponseHeaders(path.toIntOrNull() ?: 200, -1)
            ex.close()
        }
        start()
    }
    private val client = OkHttpClient.Builder().addInterceptor(ConnectivityInterceptorImpl(app))
        .readTimeout(300, TimeUnit.MILLISECONDS).build()

    private fun call(path: String): String = try {
        client.newCall(Request.Builder().url("http://localhost:${server.address.port}/$path").build()).execute().use { "passed ${it.code}" }
    } catch (e: IOException) {
        e.message!!
    }

    @After
    fun stop() {
        release.countDown()
        server.stop(0)
    }

    @Test
    fun statusCodesAndFailuresBecomeTheirMessages() {
        assertEquals("passed 200", call("200"))
        assertEquals("Data tidak ditemukan", call("204"))
        assertEquals("Akses tidak diizinkan", call("401"))
        // 201, 404, 500 and the timed-out /slow all end in the same timeout message.
        for (other in listOf("201", "404", "500", "slow")) assertEquals("Waktu permintaan habis, coba lagi", call(other))

        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        val asked = hits.get()
        assertEquals("Tidak ada koneksi internet", call("200"))
        // The count is unchanged, so the interceptor failed the call before any request left the
        // client.
        assertEquals(asked, hits.get())
    }
}
