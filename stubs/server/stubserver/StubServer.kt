// Stand-in for the app's REST server (not available here): a small working server on the JDK's
// HttpServer. It answers DashboardApiService's endpoints under /api2/ from stubs/server/data, keeps
// the posted messages and search logs, serves stubs/server/files by path and the place search.
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** One save_message POST: its text fields as they came and the "image" part, if any. */
data class SavedMessage(val fields: Map<String, String>, val imageName: String?, val image: ByteArray?)

class StubServer(root: File = File(System.getProperty("stubs.dir") ?: "stubs/server")) {
    private val files = File(root, "files").canonicalFile
    private val api = Api(File(root, "data"))
    private val places = Places(File(root, "data"))
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val savedMessages = CopyOnWriteArrayList<SavedMessage>()
    private val savedLogs = CopyOnWriteArrayList<Pair<String, String>>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    @Volatile private var base = ""

    /** Every save_message POST, in order. */
    val messages: List<SavedMessage> get() = savedMessages

    /** Every save_search_log POST as (ip, keyword). */
    val searchLogs: List<Pair<String, String>> get() = savedLogs

    /** Starts on localhost (port 0 picks a free one) and returns the base URL, without a trailing slash. */
    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        executor = pool
        base = "http://localhost:${s.address.port}"
        return base
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val query = parseForm(ex.requestURI.rawQuery)
            when {
                path.startsWith("/api2/") -> apiCall(ex, path.removePrefix("/api2/"), query)
                path == "/search" -> sendJson(ex, places.search(query))
                path == "/details" -> places.details(query)?.let { sendJson(ex, it) } ?: sendText(ex, 404, "Not Found")
                else -> sendFile(ex, path)
            }
        } catch (e: Exception) {
            runCatching { sendText(ex, 500, e.toString()) }
        } finally {
            ex.close()
        }
    }

    private fun apiCall(ex: HttpExchange, name: String, query: Map<String, String>) {
        val post = ex.requestMethod == "POST"
        when (name) {
            "save_search_log" -> if (!post) sendText(ex, 405, "Method Not Allowed") else {
                val form = parseForm(String(ex.requestBody.readBytes(), Charsets.UTF_8))
                savedLogs.add(form["ip"].orEmpty() to form["keyword"].orEmpty())
                sendJson(ex, JsonObject().apply { addProperty("status", "ok") })
            }
            "save_message" -> if (!post) sendText(ex, 405, "Method Not Allowed") else {
                savedMessages.add(readMessage(ex) ?: return sendText(ex, 400, "Multipart body expected"))
                sendJson(ex, JsonObject().apply { addProperty("status", "ok"); addProperty("msg", "Pesan terkirim") })
            }
            else -> {
                val answer = api.answer(name, query)
                when {
                    answer == null -> sendText(ex, 404, "Not Found")
                    ex.requestMethod != "GET" && ex.requestMethod != "HEAD" -> sendText(ex, 405, "Method Not Allowed")
                    else -> sendJson(ex, answer)
                }
            }
        }
    }

    /** Reads the multipart body: its text parts and the image part. */
    private fun readMessage(ex: HttpExchange): SavedMessage? {
        val type = ex.requestHeaders.getFirst("Content-Type")?.toMediaTypeOrNull()
        if (type?.parameter("boundary") == null) return null
        val fields = LinkedHashMap<String, String>()
        var imageName: String? = null
        var image: ByteArray? = null
        MultipartReader(ex.requestBody.readBytes().toResponseBody(type)).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val name = Regex("(?:^|;)\\s*name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                if (name == "image") {
                    imageName = fileName
                    image = part.body.readByteArray()
                } else {
                    fields[name] = part.body.readUtf8()
                }
            }
        }
        return SavedMessage(fields, imageName, image)
    }

    private fun sendFile(ex: HttpExchange, path: String) {
        val file = File(files, path.removePrefix("/")).canonicalFile
        if (!file.path.startsWith(files.path + File.separator) || !file.isFile) return sendText(ex, 404, "Not Found")
        send(ex, 200, TYPES[file.extension.lowercase()] ?: "application/octet-stream", file.readBytes())
    }

    private fun sendJson(ex: HttpExchange, json: JsonElement) =
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(json).replace("{base}", base).toByteArray())

    private fun sendText(ex: HttpExchange, code: Int, text: String) =
        send(ex, code, "text/plain; charset=utf-8", text.toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        if (ex.requestMethod == "HEAD") {
            ex.sendResponseHeaders(code, -1)
        } else {
            ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
            ex.responseBody.write(body)
        }
    }

    private fun parseForm(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore("=")
            val value = if ("=" in it) it.substringAfter("=") else ""
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private companion object {
        val TYPES = mapOf(
            "png" to "image/png", "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "gif" to "image/gif",
            "webp" to "image/webp", "svg" to "image/svg+xml", "json" to "application/json",
            "html" to "text/html; charset=utf-8", "txt" to "text/plain; charset=utf-8")
    }
}
