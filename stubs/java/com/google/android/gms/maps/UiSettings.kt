// Stand-in for Google Maps (com.google.android.gms.maps), not served here: the map's control
// switches, recorded only.
package com.google.android.gms.maps

class UiSettings internal constructor() {
    var isMyLocationButtonEnabled = true
    var isZoomControlsEnabled = false
}
