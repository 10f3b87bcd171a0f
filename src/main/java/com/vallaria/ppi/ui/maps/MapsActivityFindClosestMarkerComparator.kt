/*
 * Orders map entries by their "distance" string parsed as a Double. Null or missing values sort
 * first.
 */
package com.vallaria.ppi.ui.maps

import kotlin.comparisons.compareValues

internal class MapsActivityFindClosestMarkerComparator<T> : Comparator<HashMap<*, *>> {

    override fun compare(a: HashMap<*, *>, b: HashMap<*, *>): Int {
        return compareValues(
            (a["distance"] as String?)?.toDouble(),
            (b["distance"] as String?)?.toDouble()
        )
    }
}
