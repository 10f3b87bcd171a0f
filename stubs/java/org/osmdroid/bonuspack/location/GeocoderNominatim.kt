// Stand-in for osmbonuspack's GeocoderNominatim (org.osmdroid.bonuspack.location), not served here: a
// small working replacement searching a Nominatim-style server at the system property nominatim.url
// (default http://localhost:8080/) and turning its JSON answers into android.location.Address.
package org.osmdroid.bonuspack.location

import android.location.Address
import android.os.Bundle
import org.json.JSONArray
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale

class GeocoderNominatim(private val userAgent: String) {

    private var detailed = false

    /** true fills thoroughfare, locality and adminArea from the address details. */
    fun setOptions(providesDetails: Boolean) {
        detailed = providesDetails
    }

    @Throws(IOException::class)
    fun getFromLocationName(locationName: String, maxResults: Int): List<Address> {
        // The library class takes its base URL from setService and otherwise queries the public
        // OpenStreetMap Nominatim service. This stub has no setService and reads only the
        // nominatim.url system property.
        val base = System.getProperty("nominatim.url") ?: "http://localhost:8080/"
        val query = URLEncoder.encode(locationName, "UTF-8")
        val url = URL("${base}search?q=$query&format=json&limit=$maxResults&addressdetails=1")
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.setRequestProperty("User-Agent", userAgent)
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Nominatim answered HTTP ${connection.responseCode}")
            }
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            val results = try {
                JSONArray(body)
            } catch (e: Exception) {
                throw IOException("Nominatim answer is not a JSON array", e)
            }
            return (0 until results.length()).map { i ->
                val place = results.getJSONObject(i)
                val details = place.optJSONObject("address")
                fun detail(key: String) = if (details != null && details.has(key)) details.getString(key) else null
                Address(Locale.getDefault()).apply {
                    latitude = place.getString("lat").toDouble()
                    longitude = place.getString("lon").toDouble()
                    countryCode = detail("country_code")
                    val displayName = place.optString("display_name")
                    setAddressLine(0, displayName)
                    extras = Bundle().apply { putString("display_name", displayName) }
                    if (detailed) {
                        thoroughfare = detail("road")
                        locality = detail("city")
                        adminArea = detail("state")
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
    }
}
