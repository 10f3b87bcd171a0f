// Stand-in for Google Maps (com.google.android.gms.maps), not served here: where the camera looks
// (target) and how close (zoom).
package com.google.android.gms.maps.model

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)
