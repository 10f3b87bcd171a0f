// Stand-in for Google Maps (com.google.android.gms.maps), not served here: told when the map is ready.
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
