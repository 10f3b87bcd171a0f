/*
 * Supplies the contents of Google Maps marker info windows by filling an inflated layout with the
 * marker's title.
 */
package com.vallaria.ppi.ui.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView

import com.vallaria.ppi.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class SimplyInfoWindowsAdapter(context: Activity) : GoogleMap.InfoWindowAdapter {

    private val mContext: Activity = context

    /**
     * Returning null keeps the map's default window frame, so the map then asks getInfoContents
     * for the inner view.
     */
    override fun getInfoWindow(marker: Marker): View? {
        return null
    }

    override fun getInfoContents(marker: Marker): View {

        val mWindow = mContext.layoutInflater.inflate(R.layout.simply_info_windows, null)
        val title = marker.title
        mWindow.findViewById<TextView>(R.id.titleV).text = title
        return mWindow
    }

}
