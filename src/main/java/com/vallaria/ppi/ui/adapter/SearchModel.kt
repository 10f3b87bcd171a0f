/*
 * Holds one search entry: an optional id, place name and map position.
 */
package com.vallaria.ppi.ui.adapter

import com.google.android.gms.maps.model.LatLng

data class SearchModel(
    val id: Int?,
    val placeName: String?,
    val pos: LatLng?
)
