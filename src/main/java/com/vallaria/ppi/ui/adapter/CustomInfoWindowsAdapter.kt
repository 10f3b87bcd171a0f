/*
 * Builds the inner contents of a Google Maps marker info window from the marker's title and
 * snippet, plus a list of closest-antenna items shown through a Groupie GroupAdapter. Because
 * getInfoWindow returns null, the map keeps its default window frame and asks getInfoContents for
 * the view placed inside it. The antenna list is fixed at construction, so the same items appear
 * under every marker that uses this adapter.
 */
package com.vallaria.ppi.ui.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallaria.ppi.R
import com.vallaria.ppi.ui.antenna.ClosestAntennaItem
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder

class CustomInfoWindowsAdapter(context: Activity, private val closestAntenna: List<ClosestAntennaItem>):
    GoogleMap.InfoWindowAdapter {

    private val mContext = context

    private fun initInfoWindowsRecycleView(items: List<ClosestAntennaItem>, rv: RecyclerView){
        val adapter = GroupAdapter<GroupieViewHolder>()
        adapter.addAll(items)
        // Each getInfoContents call inflates a fresh RecyclerView, so a new GroupAdapter and
        // layout manager are attached every time the window is built.
        rv.layoutManager = LinearLayoutManager(mContext.applicationContext)
        rv.adapter = adapter
    }

    override fun getInfoWindow(marker: Marker): View? {
        return null
    }

    override fun getInfoContents(marker: Marker): View {
        // The layout is inflated with no parent because the map, not a view group here, hosts the
        // returned view.
        val mWindow = mContext.layoutInflater.inflate(R.layout.custom_info_windows, null)
        val title = marker.title
        val snippet = marker.snippet

        val tvTitle = mWindow.findViewById<TextView>(R.id.titleV)
        val tvSnippet = mWindow.findViewById<TextView>(R.id.snippetV)
        val rvClosestTransmitter = mWindow.findViewById<RecyclerView>(R.id.closestTransmitterRecyclerView)
        tvTitle.text = title
        tvSnippet.text = snippet

        // An empty list leaves the RecyclerView with no adapter or layout manager, so it shows
        // nothing.
        if(closestAntenna.isNotEmpty()) initInfoWindowsRecycleView(closestAntenna, rvClosestTransmitter)
        return mWindow
    }

}
