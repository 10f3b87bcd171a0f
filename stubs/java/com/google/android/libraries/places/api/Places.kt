// Stand-in for Google Places (com.google.android.libraries.places), a Google server not reached
// here: the client asks the Nominatim-style place search at the `nominatim.url` system property
// (default http://localhost:8080/), which the server stand-in serves.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {
    @Volatile
    private var apiKey: String? = null

    /** The key is only kept; the place search needs none. */
    @JvmStatic
    fun initialize(context: Context, apiKey: String) {
        this.apiKey = apiKey
    }

    @JvmStatic
    fun createClient(context: Context): PlacesClient {
        checkNotNull(apiKey) { "Places must be initialized first." }
        return PlacesClient()
    }
}
