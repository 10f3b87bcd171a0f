/*
 * Geocodes the search field text through Nominatim, asking for at most five matches, and lists
 * those whose country code is "id" in the places recycler view. Matches are appended to the
 * caller's trans list and shown through a new SearchOsmAdapter, whose item clicks go to
 * SearchModelClickHandler. Any exception shows the not-found text instead. Either way, the loading
 * group is hidden on the main dispatcher at the end.
 */
package com.vallaria.ppi.ui.maps

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vallaria.ppi.R
import com.vallaria.ppi.ui.adapter.SearchModel
import com.vallaria.ppi.ui.adapter.SearchOsmAdapter
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.osmdroid.bonuspack.location.GeocoderNominatim

internal suspend fun searchPlaces(
    gCoder: GeocoderNominatim,
    activity: MapsOsmActivity,
    trans: ArrayList<SearchModel>
) {
    try {
        val addressSearch = gCoder.getFromLocationName(
            activity.findViewById<EditText>(R.id.etSearchPlaceDialog).text.toString(), 5
        )
        // An empty result list throws on index 0, so a search with no match ends in the catch with
        // the not-found text.
        Log.d("LocSEARCH All",addressSearch[0].toString())
        Log.d("LocSEARCH",addressSearch[0].countryCode)

        for (result in addressSearch) {
            // A null country code throws here and also lands in the catch.
            if(result.countryCode!! != "id"){
                continue
            }else{
                // trans is only appended to here, never cleared, so entries already in it stay in
                // the list.
                trans.add(
                    SearchModel(
                        0,
                        result.extras["display_name"].toString(),
                        LatLng(result.latitude, result.longitude)
                    )
                )
            }
        }

        val mAdapter = SearchOsmAdapter(activity,trans,activity.mapsManager, activity.selectedLocation)
        mAdapter.notifyDataSetChanged()
        mAdapter.onItemClick = SearchModelClickHandler(activity)
        activity.findViewById<RecyclerView>(R.id.places_recycler_view).adapter = mAdapter

        activity.findViewById<LinearLayout>(R.id.llInfo).visibility = View.GONE
    } catch (e: Exception) {
        Log.e("LocSEARCH",e.message.toString())
        // The loading group is hidden here and again after the try.
        activity.findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
        activity.findViewById<TextView>(R.id.tvInfo).text =
            "Data Tidak Ditemukan Silahkan Coba Cari Lagi ...."
    }
    withContext(Dispatchers.Main) {
      hideGroupLoading(activity)
    }

}
