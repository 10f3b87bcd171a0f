/*
 * Handles a click on a search result: it stores the position as selectedLocation, resets the
 * marker there and goes to it. A null pos throws at the GeoPoint step.
 */
package com.vallaria.ppi.ui.maps

import com.vallaria.ppi.ui.adapter.SearchModel
import org.osmdroid.util.GeoPoint

internal class SearchModelClickHandler(
    private val activity: MapsOsmActivity
) : (SearchModel) -> Unit {
    override fun invoke(data: SearchModel) {
        activity.selectedLocation = data.pos
        activity.resetMarker(data.pos, 0.5f, false)
        activity.goToPlace(GeoPoint(data.pos!!.latitude, data.pos!!.longitude))
    }
}
