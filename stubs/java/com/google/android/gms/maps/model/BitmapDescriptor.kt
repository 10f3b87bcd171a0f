// Stand-in for Google Maps (com.google.android.gms.maps), not served here: an image for a marker or
// ground overlay. It keeps the bitmap so the result can be read.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(image: Bitmap?): BitmapDescriptor =
        BitmapDescriptor(requireNotNull(image) { "image must not be null" })
}
