/*
 * Orders map entries by their "distanceMarker" string parsed as a Double. Null or missing values
 * sort first, and non-numeric text throws.
 */
package com.vallaria.ppi.ui.maps

import kotlin.comparisons.compareValues

internal class MainActivityFindClosestMarkerComparator<T> : Comparator<HashMap<*, *>> {

    override fun compare(a: HashMap<*, *>, b: HashMap<*, *>): Int {
        return compareValues(
            (a["distanceMarker"] as String?)?.toDouble(),
            (b["distanceMarker"] as String?)?.toDouble()
        )
    }
}
