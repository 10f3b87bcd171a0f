/*
 * Hides the loading group view; searchPlaces calls this on the main dispatcher.
 */
package com.vallaria.ppi.ui.maps

import android.view.View
import android.widget.LinearLayout
import com.vallaria.ppi.R

internal suspend fun hideGroupLoading(
    activity: MapsOsmActivity
){
    activity.findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
}
