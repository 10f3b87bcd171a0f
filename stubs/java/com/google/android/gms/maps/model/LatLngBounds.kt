// Stand-in for Google Maps (com.google.android.gms.maps), not served here: a latitude/longitude
// rectangle given by its south-west and north-east corners.
package com.google.android.gms.maps.model

data class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng) {
    init {
        require(southwest.latitude <= northeast.latitude) {
            "southern latitude exceeds northern latitude (${southwest.latitude} > ${northeast.latitude})"
        }
    }

    fun contains(point: LatLng): Boolean {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) return false
        val lng = point.longitude
        // A box whose west edge is east of its east edge crosses the 180th meridian.
        return if (southwest.longitude <= northeast.longitude) lng >= southwest.longitude && lng <= northeast.longitude
        else lng >= southwest.longitude || lng <= northeast.longitude
    }
}
