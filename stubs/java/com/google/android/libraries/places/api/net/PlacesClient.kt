// Stand-in for Google Places (com.google.android.libraries.places), a Google server not reached
// here: predictions and places come from the Nominatim-style `search` and `details` endpoints at the
// `nominatim.url` system property (default http://localhost:8080/), asked on a background thread.
// Failures fail the Task with an ApiException.
package com.google.android.libraries.places.api.net

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns each request into a GET on the place-search server and builds the Places response from the
 * returned JSON on a shared daemon thread pool, handing the outcome to the caller through a Task.
 */
class PlacesClient internal constructor() {

    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> =
        call {
            // The request's type filter and session token are never sent, so a GEOCODE request
            // gets unfiltered search results, unlike the real client.
            var path = "search?q=" + encode(request.query ?: "") +
                "&format=json&limit=5&addressdetails=1"
            request.country?.let { path += "&countrycodes=" + it.lowercase(Locale.ROOT) }
            val results = JSONArray(get(path))
            FindAutocompletePredictionsResponse((0 until results.length()).map {
                val o = results.getJSONObject(it)
                AutocompletePrediction(o.getString("place_id"), o.getString("display_name"))
            })
        }

    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> =
        call {
            val o = JSONObject(get("details?place_id=" + encode(request.placeId) + "&format=json"))
            val fields = request.placeFields
            val displayName = o.getString("display_name")
            // The name is the display name up to its first comma, so "Berlin, Germany" gives the
            // name "Berlin".
            FetchPlaceResponse(Place(
                id = if (Place.Field.ID in fields) o.getString("place_id") else null,
                name = if (Place.Field.NAME in fields) displayName.substringBefore(',') else null,
                address = if (Place.Field.ADDRESS in fields) displayName else null,
                latLng = if (Place.Field.LAT_LNG in fields) LatLng(o.getDouble("lat"), o.getDouble("lon")) else null
            ))
        }

    // Runs block on a background thread; I/O and parse errors fail the Task with an ApiException.
    private fun <T> call(block: () -> T): Task<T> {
        val source = TaskCompletionSource<T>()
        executor.execute {
            try {
                source.setResult(block())
            } catch (e: IOException) {
                source.setException(ApiException(Status(CommonStatusCodes.NETWORK_ERROR, e.toString())))
            } catch (e: JSONException) {
                source.setException(ApiException(Status(CommonStatusCodes.INTERNAL_ERROR, e.toString())))
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    // %20 for spaces, which every server decodes.
    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8").replace("+", "%20")

    // The body of a GET below nominatim.url.
    private fun get(path: String): String {
        val base = System.getProperty("nominatim.url", "http://localhost:8080/")
        val connection = URL(base + path).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 30_000
            return when (val code = connection.responseCode) {
                HttpURLConnection.HTTP_OK -> connection.inputStream.bufferedReader().use { it.readText() }
                HttpURLConnection.HTTP_NOT_FOUND -> throw ApiException(Status(CommonStatusCodes.ERROR, "NOT_FOUND: $path"))
                else -> throw ApiException(Status(CommonStatusCodes.INTERNAL_ERROR, "HTTP $code: $path"))
            }
        } finally {
            connection.disconnect()
        }
    }

    private companion object {
        val executor = Executors.newCachedThreadPool { r -> Thread(r, "places").apply { isDaemon = true } }
    }
}
