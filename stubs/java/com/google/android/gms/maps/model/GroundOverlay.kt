// Stand-in for Google Maps (com.google.android.gms.maps), not served here: an image laid on the map
// over a LatLngBounds (GroundOverlayOptions describes it, GoogleMap.addGroundOverlay makes it).
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

/**
 * An image over a LatLngBounds that records its image and bounds for reading; after adding, only
 * transparency can change, unlike the real overlay, which can also move, resize and hide.
 */
class GroundOverlayOptions {
    internal var image: BitmapDescriptor? = null
    internal var bounds: LatLngBounds? = null
    internal var transparency = 0f
    internal var clickable = false

    fun image(image: BitmapDescriptor): GroundOverlayOptions = apply { this.image = image }
    fun positionFromBounds(bounds: LatLngBounds): GroundOverlayOptions = apply { this.bounds = bounds }
    fun transparency(transparency: Float): GroundOverlayOptions = apply {
        this.transparency = checkTransparency(transparency)
    }
    fun clickable(clickable: Boolean): GroundOverlayOptions = apply { this.clickable = clickable }
}

class GroundOverlay internal constructor(private val map: GoogleMap, options: GroundOverlayOptions) {
    val image: BitmapDescriptor = requireNotNull(options.image) { "Options doesn't have an image." }
    val bounds: LatLngBounds = requireNotNull(options.bounds) { "Position has not been specified." }

    /** 0 is opaque, 1 invisible. */
    var transparency: Float = options.transparency
        set(value) {
            field = checkTransparency(value)
        }

    fun remove() = map.removeShape(this)
}

private fun checkTransparency(t: Float): Float {
    require(t in 0f..1f) { "Transparency must be in the range [0..1]" }
    return t
}
