// Stand-in for Google Maps (com.google.android.gms.maps), not served here: a marker on a GoogleMap.
// Its info window is the View the map's InfoWindowAdapter gives, kept readable as `infoWindow`.
package com.google.android.gms.maps.model

import android.view.View
import com.google.android.gms.maps.GoogleMap

class Marker internal constructor(private val map: GoogleMap, options: MarkerOptions) {
    val position: LatLng = requireNotNull(options.position) { "latlng cannot be null - a position is required." }
    val title: String? = options.title
    val snippet: String? = options.snippet

    /** The view shown as this marker's info window, or null while it is hidden. */
    var infoWindow: View? = null
        private set

    val isInfoWindowShown: Boolean
        get() = infoWindow != null

    fun showInfoWindow() {
        map.showInfoWindow(this)?.let { infoWindow = it }
    }

    fun hideInfoWindow() {
        infoWindow = null
    }

    fun remove() {
        hideInfoWindow()
        map.removeShape(this)
    }
}
