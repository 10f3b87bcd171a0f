// Stand-in for Google Maps (com.google.android.gms.maps), not served here: what a new marker looks
// like; GoogleMap.addMarker turns it into a Marker.
package com.google.android.gms.maps.model

class MarkerOptions {
    internal var position: LatLng? = null
    internal var title: String? = null
    internal var snippet: String? = null
    internal var icon: BitmapDescriptor? = null

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }
    fun title(title: String?): MarkerOptions = apply { this.title = title }
    fun snippet(snippet: String?): MarkerOptions = apply { this.snippet = snippet }
    fun icon(icon: BitmapDescriptor?): MarkerOptions = apply { this.icon = icon }
}
