// Stand-in for the app's REST server (not available here): the /api2/ GET endpoints of
// DashboardApiService, answered from the JSON files in stubs/server/data.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.File
import java.math.BigDecimal
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

internal class Api(private val dir: File) {
    private fun load(name: String): List<JsonObject> =
        JsonParser().parse(File(dir, "$name.json").readText()).asJsonArray.map { it.asJsonObject }

    private val antennas = load("antennas")
    private val coverages = load("coverage")
    private val areas = load("areas")
    private val muxes = load("muxes")
    private val stations = load("channels")
    private val programmes = load("programmes")
    private val ratings = load("ratings")
    private val news = load("news")
    private val devices = load("devices")
    private val contacts = load("contacts")
    private val faqs = load("faq")
    private val guidances = load("guidance")
    private val infos = load("information")
    private val legends = load("legend")

    /** The answer for a GET endpoint, or null when there is no such endpoint. */
    fun answer(name: String, q: Map<String, String>): JsonObject? = when (name) {
        "get_news" -> listAnswer(page(news, q, "title",
            mapOf("title" to "title", "date" to "date_created", "category" to "news_category"))
            .map { it.pick("id", "news_category", "title", "image", "longitude", "is_highlight", "created_by", "date_created") })
        "get_news_detail" -> objectAnswer(news.byId(q["id"])?.let {
            it.pick("news_category", "title", "slug", "content", "image", "is_highlight", "created_by", "date_created")
                .with("id", number(it.str("id")))
        })
        "get_perangkat" -> listAnswer(
            if (q["id"] != null) listOfNotNull(devices.byId(q["id"]))
            else page(devices, q, "name", mapOf("name" to "name", "merk" to "perangkat_merk", "category" to "perangkat_category")))
        "get_perangkat_category" -> listAnswer(distinctNames(devices, "perangkat_category"))
        "get_perangkat_merk" -> listAnswer(distinctNames(devices, "perangkat_merk"))
        "get_broadcast_content_v3" -> listAnswer(contentList(q).map(::content))
        "get_broadcast_content_detail_v3", "channel_on_antenna" ->
            objectAnswer(programmes.byId(q["id"])?.let(::contentDetail))
        "get_rating" -> listAnswer(ratings)
        "get_antenna" -> antennaAnswer(antennas)
        "get_antenna_by_content" -> antennaAnswer(antennasByContent(q["content"].orEmpty()))
        "get_antenna_by_id" -> objectAnswer(antennas.byId(q["id"])?.let(::antennaDetail))
        "get_coverage" -> listAnswer(coverages)
        "get_coverage_by_id" -> objectAnswer(coverages.byId(q["id"])?.let(::coverageDetail))
        "get_channel_by_antenna_id_v2" -> antennas.byId(q["id"]).let { a ->
            val rows = a?.let { channelRows(muxes.filter { m -> m.str("area_service_id") == it.str("area_service_id") }) }
            listAnswer(rows.orEmpty()).with("antenna_data", a?.let(::antennaData) ?: JsonNull.INSTANCE)
        }
        "get_channel" -> listAnswer(channelRows(muxes))
        "get_channel_by_id" -> objectAnswer(channelDetail(q["id"]))
        "get_mux_on_area" -> listAnswer(areaMuxes(q["area_service_id"]))
        "get_mux_operator_on_area" -> listAnswer(areaMuxes(q["area_service_id"]).distinctBy { it.str("name") })
        "get_city_by_area_id" -> objectAnswer(areas.byId(q["id"])?.pick("name", "population"))
        "get_area_of_service_coordinate" -> listAnswer(areas.map { it.pick("name", "coor") })
        "get_map_legend" -> listAnswer(legends)
        "contact_get" -> listAnswer(contacts)
        "faq_get" -> listAnswer(faqs)
        "guidance_get" -> listAnswer(guidances)
        "information_get" -> listAnswer(infos)
        else -> null
    }

    // --- news and devices: search, sort, page ---

    /** Filters on [searchKey], sorts by the order_by column (else by id), then applies offset and limit. */
    private fun page(items: List<JsonObject>, q: Map<String, String>, searchKey: String, sortKeys: Map<String, String>): List<JsonObject> {
        val search = q["search"].orEmpty()
        val found = items.filter { it.str(searchKey).contains(search, ignoreCase = true) }
        val orderBy = q["order_by"].orEmpty().lowercase()
        val key = sortKeys[orderBy] ?: orderBy.takeIf { it in sortKeys.values }
        var sorted = if (key == null) found.sortedBy { it.str("id").toIntOrNull() ?: 0 }
        else found.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.str(key) })
        if (q["order"].equals("desc", ignoreCase = true)) sorted = sorted.reversed()
        val offset = q["offset"]?.toIntOrNull() ?: 0
        val limit = q["limit"]?.toIntOrNull()?.takeIf { it > 0 } ?: Int.MAX_VALUE
        return sorted.drop(offset).take(limit)
    }

    private fun distinctNames(items: List<JsonObject>, key: String) =
        items.map { it.str(key) }.distinct().mapIndexed { i, name ->
            JsonObject().with("id", JsonPrimitive("${i + 1}")).with("name", JsonPrimitive(name))
        }

    // --- programmes ---

    private fun contentList(q: Map<String, String>): List<JsonObject> {
        val channel = q["channel_id"].orEmpty()
        val rating = q["rating_id"].orEmpty()
        val search = q["search"].orEmpty()
        val found = programmes.filter {
            (channel.isEmpty() || it.str("channel_id") == channel) &&
                (rating.isEmpty() || it.str("rating_id") == rating) &&
                it.str("title").contains(search, ignoreCase = true)
        }
        return when (q["order"].orEmpty().lowercase()) {
            "asc" -> found.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.str("title") })
            "desc" -> found.sortedWith(compareByDescending(String.CASE_INSENSITIVE_ORDER) { it.str("title") })
            else -> found
        }
    }

    /** A programme row: its channel's first mux (with that mux's antenna and area) and its rating text. */
    private fun content(p: JsonObject): JsonObject {
        val station = stations.first { it.str("channel_id") == p.str("channel_id") }
        val mux = muxes.first { it.str("name") == station.str("mux") }
        val antenna = antennas.byId(mux.str("antenna_id"))!!
        val area = areas.byId(mux.str("area_service_id"))!!
        val rating = ratings.byId(p.str("rating_id"))!!
        return p.pick("id", "channel_id", "rating_id", "title", "content", "image")
            .with("channel_name", station["name"])
            .with("mux_id", mux["id"]).with("mux_name", mux["name"])
            .with("antenna_id", antenna["id"]).with("antenna_name", antenna["name"])
            .with("area_service_id", area["id"]).with("area_service_name", area["name"])
            .with("rating", rating["description"])
    }

    private fun contentDetail(p: JsonObject): JsonObject {
        val schedules = JsonArray()
        p["schedules"].asJsonArray.forEachIndexed { i, dt ->
            val time = LocalDateTime.parse(dt.asString, DATE)
            schedules.add(JsonObject()
                .with("id", number("${p.str("id").toInt() * 10 + i + 1}"))
                .with("datetime", dt)
                .with("day", JsonPrimitive(DAYS.getValue(time.dayOfWeek)))
                .with("time", JsonPrimitive(time.format(DateTimeFormatter.ofPattern("HH:mm"))))
                .with("timezone", JsonPrimitive("wib")))
        }
        val row = content(p)
        return row.with("id", number(row.str("id"))).with("mux_id", number(row.str("mux_id"))).with("schedules", schedules)
    }

    // --- antennas and coverage ---

    private fun antennaAnswer(list: List<JsonObject>): JsonObject {
        val ids = list.map { it.str("id") }
        return JsonObject().with("status", JsonPrimitive(if (list.isEmpty()) "error" else "ok"))
            .with("antenna", array(list.map(::antennaData)))
            .with("coverage", array(coverages.filter { it.str("antenna_id") in ids }))
            .also { if (list.isEmpty()) it.addProperty("message", NOT_FOUND) }
    }

    private fun antennaData(a: JsonObject) =
        a.pick("id", "name", "latitude", "longitude", "service", "coverage_id", "area_service_id")
            .with("area_service", areas.byId(a.str("area_service_id"))!!["name"])
            .with("channel", mainMux(a)["channel"])

    private fun antennaDetail(a: JsonObject): JsonObject {
        val mux = mainMux(a)
        return a.deepCopy().with("area_service", areas.byId(a.str("area_service_id"))!!["name"])
            .with("mux", mux["name"]).with("channel", mux["channel"]).with("frequency", mux["frequency"])
            .with("coordinate", JsonPrimitive("${a.str("latitude")},${a.str("longitude")}"))
            .with("id", number(a.str("id"))).with("latitude", number(a.str("latitude")))
            .with("longitude", number(a.str("longitude")))
    }

    /** The first mux the antenna transmits. */
    private fun mainMux(a: JsonObject) = muxes.first { it.str("antenna_id") == a.str("id") }

    /** Antennas of the areas whose muxes carry a programme whose title contains [text]. */
    private fun antennasByContent(text: String): List<JsonObject> {
        val muxNames = programmes.filter { it.str("title").contains(text, ignoreCase = true) }
            .map { p -> stations.first { it.str("channel_id") == p.str("channel_id") }.str("mux") }
        val areaIds = muxes.filter { it.str("name") in muxNames }.map { it.str("area_service_id") }
        return antennas.filter { it.str("area_service_id") in areaIds }
    }

    /** Adds the distance from the centre to the box edge and the distance per pixel, in km. */
    private fun coverageDetail(c: JsonObject): JsonObject {
        val km = (c.str("north").toDouble() - c.str("south").toDouble()) * KM_PER_DEGREE
        return c.deepCopy().with("distance", JsonPrimitive(round(km / 2)))
            .with("distance_per_pixel", JsonPrimitive(round(km / c["height"].asDouble)))
    }

    // --- channels and muxes ---

    /** One ChannelData row per station on each mux; the row id is mux id * 100 + channel id. */
    private fun channelRows(muxList: List<JsonObject>) = muxList.flatMap { mux ->
        stations.filter { it.str("mux") == mux.str("name") }.map {
            it.pick("name", "lcn", "quality", "logo", "channel_id")
                .with("id", JsonPrimitive("${mux.str("id").toInt() * 100 + it.str("channel_id").toInt()}"))
                .with("channel", mux["channel"])
        }
    }

    private fun channelDetail(id: String?): JsonObject? {
        val n = id?.toIntOrNull() ?: return null
        val mux = muxes.byId("${n / 100}") ?: return null
        val station = stations.find { it.str("channel_id") == "${n % 100}" && it.str("mux") == mux.str("name") } ?: return null
        return JsonObject().with("frequency", mux["frequency"]).with("id", JsonPrimitive(id))
            .with("name", station["name"]).with("polarisation", mux["polarisation"])
    }

    private fun areaMuxes(areaId: String?) = muxes.filter { it.str("area_service_id") == areaId }
        .map { it.pick("id", "antenna_id", "name", "channel", "frequency", "logo") }

    // --- answers ---

    private fun listAnswer(items: List<JsonObject>) =
        if (items.isEmpty()) error().with("data", JsonArray())
        else JsonObject().with("status", JsonPrimitive("ok")).with("data", array(items))

    private fun objectAnswer(item: JsonObject?) =
        if (item == null) error().with("data", JsonNull.INSTANCE)
        else JsonObject().with("status", JsonPrimitive("ok")).with("data", item)

    private fun error() = JsonObject().with("status", JsonPrimitive("error")).with("message", JsonPrimitive(NOT_FOUND))

    private companion object {
        const val NOT_FOUND = "Data tidak ditemukan"
        const val KM_PER_DEGREE = 111.32
        val DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        val DAYS = mapOf(
            DayOfWeek.MONDAY to "Senin", DayOfWeek.TUESDAY to "Selasa", DayOfWeek.WEDNESDAY to "Rabu",
            DayOfWeek.THURSDAY to "Kamis", DayOfWeek.FRIDAY to "Jumat", DayOfWeek.SATURDAY to "Sabtu",
            DayOfWeek.SUNDAY to "Minggu")

        fun round(x: Double) = Math.round(x * 1000) / 1000.0
        fun number(s: String) = JsonPrimitive(BigDecimal(s))
        fun array(items: List<JsonElement>) = JsonArray().also { a -> items.forEach(a::add) }
        fun List<JsonObject>.byId(id: String?) = find { it.str("id") == id }
        fun JsonObject.str(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString.orEmpty()
        fun JsonObject.with(key: String, value: JsonElement?) = apply { add(key, value ?: JsonNull.INSTANCE) }
        fun JsonObject.pick(vararg keys: String) = JsonObject().also { o -> keys.forEach { o.add(it, get(it)) } }
    }
}
