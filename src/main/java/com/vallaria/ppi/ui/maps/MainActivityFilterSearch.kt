/*
 * Searches for a place name typed on the map screen. It geocodes the search field's text through
 * Nominatim, keeps matches from one country code and shows them through a SearchOsmAdapter.
 * Picking a match moves the map camera there. The geocoder call blocks, so callers run this in a
 * background coroutine, and every view change switches to the main thread.
 */
package com.vallaria.ppi.ui.maps

import android.location.Address
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vallaria.ppi.R
import com.vallaria.ppi.ui.adapter.SearchModel
import com.vallaria.ppi.ui.adapter.SearchOsmAdapter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.osmdroid.bonuspack.location.GeocoderNominatim

internal suspend fun searchLocations(
    geocoder: GeocoderNominatim,
    activity: MainActivity,
    results: ArrayList<SearchModel>,
 ) {
    try {
        // Asks for at most 5 matches. A network or geocoder error is thrown into the catch block
        // below.
        val addresses: List<Address> = geocoder.getFromLocationName(
            activity.findViewById<EditText>(R.id.etSearchPlaceDialog).text.toString(), 5
        )
        // Indexing the first address throws on an empty list, so a search with no matches also
        // ends in the catch block.
        Log.d("LocSEARCH All", addresses[0].toString())
        Log.d("LocSEARCH", addresses[0].countryCode)
        addresses.forEach { element ->
            if (element.countryCode == "id") {
                val latitude: Double = element.latitude
                val longitude: Double = element.longitude

                val latLng = LatLng(latitude, longitude)
                // Matches are appended to the caller's list, each labelled by the display_name
                // extra that Nominatim returns.
                results.add(
                    SearchModel(
                        0,
                        "${element.extras.get("display_name")}",
                        latLng
                    )
                )
            }
        }
        val adapter = SearchOsmAdapter(
            activity, results, activity.mapsManager, activity.selectedLocation
        )
        adapter.notifyDataSetChanged()
        // On a pick it shows loading, stores the point as selectedLocation, zooms there at
        // DEFAULT_ZOOM, clears the field and places the current marker. The !! calls assume the
        // picked SearchModel has a pos.
        adapter.onItemClick = {
            activity.findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE
            activity.selectedLocation = LatLng(it.pos!!.latitude, it.pos!!.longitude)
            activity.mMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    activity.selectedLocation!!, DEFAULT_ZOOM
                )
            )
            activity.findViewById<LinearLayout>(R.id.llSearchTop).visibility = View.VISIBLE
            activity.findViewById<EditText>(R.id.etSearchPlaceDialog).text.clear()
            activity.findViewById<EditText>(R.id.etSearchPlaceDialog)
                .setOnFocusChangeListener { view, hasFocus ->
                    if (!hasFocus) activity.hideKeyboard(view)
                }
            activity.placeCurrentMarkerOnMap()
        }
        // The blocking geocoder keeps the search off the main thread; views change only on it.
        withContext(Dispatchers.Main) {
            activity.findViewById<RecyclerView>(R.id.places_recycler_view).adapter = adapter

            activity.findViewById<LinearLayout>(R.id.llInfo).visibility = View.GONE
        }
    } catch (e: Exception) {
        // Search failed or found nothing; show the not-found message
        Log.e("LocSEARCH", "${e.message}")
        withContext(Dispatchers.Main) {
            activity.findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tvInfo).text =
                "Data Tidak Ditemukan Silahkan Coba Cari Lagi ...."
        }
    }
    // Runs after either the success or the failure path, so the loading overlay is hidden at the
    // end of the search.
    withContext(Dispatchers.Main) {
        activity.findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
    }
}
