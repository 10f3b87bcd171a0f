// Stand-in for Google Places (com.google.android.libraries.places), not served here: a fetched
// place. As with the real one, fields not asked for are null.
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng

class Place internal constructor(
    val id: String?,
    val name: String?,
    val address: String?,
    val latLng: LatLng?
) {
    enum class Field { ID, NAME, LAT_LNG, ADDRESS }
}
