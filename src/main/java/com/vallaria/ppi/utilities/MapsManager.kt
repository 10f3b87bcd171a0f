package com.vallaria.ppi.utilities

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import java.util.Locale

/**
 * Map arithmetic and geocoding for the map screens. It is built while its activity is still being
 * constructed, so the activity is only used inside the methods.
 */
class MapsManager(private val activity: Activity) {

    private fun addressOf(latLng: LatLng): Address? = try {
        Geocoder(activity, Locale.forLanguageTag("ID"))
            .getFromLocation(latLng.latitude, latLng.longitude, 1)?.firstOrNull()
    } catch (e: Exception) {
        null
    }

    /**
     * Locality and province, e.g. "Bandung, Jawa Barat"; empty when the geocoder knows nothing.
     */
    fun getSimpleAddress(latLng: LatLng): String =
        addressOf(latLng)?.let { listOfNotNull(it.locality, it.adminArea).joinToString(", ") } ?: ""

    fun getAddress(latLng: LatLng): String? = addressOf(latLng)?.getAddressLine(0)

    /**
     * Great-circle distance in kilometres.
     */
    fun calculateDistance(from: LatLng, to: LatLng): Double {
        val result = FloatArray(1)
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result)
        return result[0] / 1000.0
    }

    /**
     * Initial bearing from one point to the other in degrees, -180 to 180 (0 is north).
     */
    fun calculateAngle(from: LatLng, to: LatLng): Float {
        val result = FloatArray(2)
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result)
        return result[1]
    }

    /**
     * Index of the entry whose "panelId" is panelId; the first (nearest, as the list is sorted by
     * distance) when the list has none.
     */
    fun findIndexByDistance(panelId: String, closest: ArrayList<HashMap<String, String>>): Int =
        closest.indexOfFirst { it["panelId"] == panelId }.takeIf { it >= 0 } ?: 0

    /**
     * Colour of the coverage image under location, read through the overlay's bounds; transparent
     * outside them. The sampled pixel is written to point when one is given.
     */
    fun getBitmapColor(overlay: GroundOverlay, bitmap: Bitmap, location: LatLng, point: Point?): Int {
        val bounds = overlay.bounds
        if (!bounds.contains(location)) return Color.TRANSPARENT
        val x = ((location.longitude - bounds.southwest.longitude) /
                (bounds.northeast.longitude - bounds.southwest.longitude) * bitmap.width).toInt()
        val y = ((bounds.northeast.latitude - location.latitude) /
                (bounds.northeast.latitude - bounds.southwest.latitude) * bitmap.height).toInt()
        point?.set(x, y)
        return bitmap.getPixel(x.coerceIn(0, bitmap.width - 1), y.coerceIn(0, bitmap.height - 1))
    }

    /**
     * A "latitude,longitude" text as a point, or null when the text is not one.
     */
    fun parsePlace(text: String): LatLng? {
        val parts = text.split(",").map { it.trim().toDoubleOrNull() }
        if (parts.size != 2) return null
        val (lat, lng) = parts
        if (lat == null || lng == null || lat !in -90.0..90.0 || lng !in -180.0..180.0) return null
        return LatLng(lat, lng)
    }

    /**
     * Ends a search once its place is on the map: the search notice is hidden.
     */
    fun setClimate(place: LatLng, map: GoogleMap, selectedLocation: LatLng, notice: View) {
        notice.visibility = View.GONE
    }

    fun setClimate(place: String, map: GoogleMap, selectedLocation: LatLng, notice: View) {
        parsePlace(place)?.let { setClimate(it, map, selectedLocation, notice) }
    }

    /**
     * Line from a found street to the selected location, whose coverage is the one last found.
     */
    fun drawPolylineToClosestCoverage(lat: Double, lon: Double, map: GoogleMap, selectedLocation: LatLng) {
        map.addPolyline(PolylineOptions().add(LatLng(lat, lon), selectedLocation).width(5f).color(Color.parseColor("#00A1FF")))
    }
}
