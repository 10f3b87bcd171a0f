// Stand-in for Google Maps (com.google.android.gms.maps), not served here: a map style, kept as its
// JSON text.
package com.google.android.gms.maps.model

import android.content.Context

class MapStyleOptions(val json: String) {
    companion object {
        /** Reads the raw resource's text; a missing resource throws Resources.NotFoundException. */
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resourceId: Int): MapStyleOptions =
            MapStyleOptions(context.resources.openRawResource(resourceId).bufferedReader().use { it.readText() })
    }
}
