// Stand-in for the app's REST server (not available here): the Nominatim-style /search and /details
// place look-up used by the geocoder and Places stand-ins, over stubs/server/data/places.json.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

internal class Places(dir: File) {
    private val places = JsonParser().parse(File(dir, "places.json").readText()).asJsonArray.map { it.asJsonObject }

    /** Places whose display_name contains q (case-insensitive), at most limit (default 10). */
    fun search(q: Map<String, String>): JsonArray {
        val text = q["q"].orEmpty().trim()
        val limit = q["limit"]?.toIntOrNull()?.takeIf { it > 0 } ?: 10
        val result = JsonArray()
        places.filter { it["display_name"].asString.contains(text, ignoreCase = true) }
            .take(limit).forEach(result::add)
        return result
    }

    fun details(q: Map<String, String>): JsonObject? =
        places.find { it["place_id"].asString == q["place_id"] }
}
