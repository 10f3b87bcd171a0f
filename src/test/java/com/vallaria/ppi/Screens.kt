package com.vallaria.ppi

import android.view.View
import android.view.View.MeasureSpec
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Every row of the list, laid out on a tall screen. */
fun RecyclerView.rows(): List<View> {
    measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(6000, MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 6000)
    return (0 until childCount).map { getChildAt(it) }
}

/** Scrolls to the last row and lets the scroll settle, as a user's fling to the end does. */
fun RecyclerView.scrollToEnd() {
    idleUntil { !isLayoutRequested } // the rows the user sees are laid out
    val rows = adapter!!.itemCount
    smoothScrollToPosition(rows - 1)
    // A page that reaching the end asks for can come in before the scroll settles; then there is more below.
    idleUntil { scrollState == RecyclerView.SCROLL_STATE_IDLE && (!canScrollVertically(1) || adapter!!.itemCount > rows) }
}

/**
 * A pass-through to the server stand-in that keeps each request's path and query as the app sent them,
 * and gives an endpoint the JSON a test sets in answers instead of the stand-in's.
 */
class RequestLog {
    val requests = CopyOnWriteArrayList<String>()
    val answers = ConcurrentHashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            requests.add(ex.requestURI.toString())
            val own = answers[ex.requestURI.path.removePrefix("/api2/")]
            val answer = URL(TestServer.url + ex.requestURI).openConnection() as HttpURLConnection
            val body = own?.toByteArray() ?: (if (answer.responseCode < 400) answer.inputStream else answer.errorStream).readBytes()
            ex.responseHeaders.set("Content-Type", if (own != null) "application/json" else answer.contentType)
            ex.sendResponseHeaders(if (own != null) 200 else answer.responseCode, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }
    val url = "http://localhost:${server.address.port}"

    /** The queries sent to one endpoint, in order. */
    fun sent(endpoint: String) = requests.filter { it.startsWith("/api2/$endpoint?") }.map { it.substringAfter("?") }

    fun stop() = server.stop(0)
}
