package com.vallaria.ppi.ui.maps

import android.app.Activity
import android.hardware.SensorEventListener
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.vallaria.ppi.R
import com.vallaria.ppi.base.ScopeActivity
import com.vallaria.ppi.ui.adapter.PlacesAutoCompleteAdapter
import com.vallaria.ppi.utilities.DrawerLocker
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import org.kodein.di.KodeinAware

class MainActivity : ScopeActivity(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
    GoogleMap.OnMapLongClickListener, GoogleMap.OnInfoWindowClickListener,
    SensorEventListener, DrawerLocker, KodeinAware,
    PlacesAutoCompleteAdapter.ClickListener {

    /**
     * Null until the map is ready; calls through ?. do nothing before then.
     */
    private var mMap: GoogleMap? = null

    var selectedLocation: LatLng? = null

    private var antennaActiveId: String? = null
    private var isDetail: Boolean? = null

    /**
     * The bottom panels act as one at a time: each of these methods slides up a single panel and
     * slides down the others. This one opens the search panel and starts feeding typed text to the
     * place autocomplete.
     */
    private fun getListSearch() {
        slideDown(findViewById<RelativeLayout>(R.id.llLegend))
        slideDown(findViewById<RelativeLayout>(R.id.llDialog))
        slideDown(findViewById<RelativeLayout>(R.id.llDetail))
        slideDown(findViewById<RelativeLayout>(R.id.llDetailContent))
        slideDown(findViewById<RelativeLayout>(R.id.llMux))
        slideDown(findViewById<RelativeLayout>(R.id.llChannel))
        slideDown(findViewById<RelativeLayout>(R.id.llContent))
        slideDown(findViewById<RelativeLayout>(R.id.llFilter))

        slideUp(findViewById<RelativeLayout>(R.id.llSearch))

        findViewById<EditText>(R.id.etSearchPlaceDialog).addTextChangedListener(filterTextWatcher)

    }

    private val filterTextWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            // Empty text leaves the last query and the places list as they were. A null Editable
            // throws here.
            if (s!!.isNotEmpty()) {
                // placeAutoComplete must already be assigned before the user types, or this
                // throws.
                placeAutoComplete!!.setQuery(s.toString())
                slideUp(findViewById<View>(R.id.listPlaces))
            }

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
    }


    override fun click(place: Place?) {
        findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE

        selectedLocation = place?.latLng

        // Throws when place or its latLng is null. While mMap is null the camera does not move,
        // but the marker step below still runs.
        mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLocation!!, 10f))

        findViewById<LinearLayout>(R.id.llSearchTop).visibility = View.VISIBLE

        // Clearing the field fires afterTextChanged with empty text, which the isNotEmpty check
        // skips, so no empty query reaches placeAutoComplete.
        findViewById<EditText>(R.id.etSearchPlaceDialog).text.clear()
        // Each click assigns a new focus listener, replacing any earlier one, so the keyboard
        // hides whenever the search field loses focus.
        findViewById<EditText>(R.id.etSearchPlaceDialog).onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    hideKeyboard(view)
                }
            }

        placeCurrentMarkerOnMap()

    }

    fun hideKeyboard(view: View) {
        val inputMethodManager =
            getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // A flags value of 0 hides the keyboard however it was opened.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Slides up the channel panel and requests the channels for the active antenna.
     */
    private fun getListChannel() {
        findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE
        // antennaActiveId must be set and hold a decimal integer; null throws here and non-numeric
        // text throws NumberFormatException from toInt.
        getChannelAntennaList(antennaActiveId!!.toInt())
        slideDown(findViewById<RelativeLayout>(R.id.llLegend))
        slideDown(findViewById<RelativeLayout>(R.id.llDialog))
        slideDown(findViewById<RelativeLayout>(R.id.llDetail))
        slideDown(findViewById<RelativeLayout>(R.id.llMux))
        slideDown(findViewById<RelativeLayout>(R.id.llDetailContent))
        slideUp(findViewById<RelativeLayout>(R.id.llChannel))
        slideDown(findViewById<RelativeLayout>(R.id.llContent))
        slideDown(findViewById<RelativeLayout>(R.id.llFilter))
        findViewById<LinearLayout>(R.id.llSearchTop).visibility = View.VISIBLE
        slideDown(findViewById<RelativeLayout>(R.id.llSearch))
    }

    private fun getListContent() {
        findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE
        getContentList()
        slideDown(findViewById<RelativeLayout>(R.id.llLegend))
        slideDown(findViewById<RelativeLayout>(R.id.llDialog))
        slideDown(findViewById<RelativeLayout>(R.id.llDetail))
        slideDown(findViewById<RelativeLayout>(R.id.llMux))
        slideDown(findViewById<RelativeLayout>(R.id.llChannel))
        slideUp(findViewById<RelativeLayout>(R.id.llContent))
        slideDown(findViewById<RelativeLayout>(R.id.llDetailContent))
        findViewById<LinearLayout>(R.id.llSearchTop).visibility = View.VISIBLE
        slideDown(findViewById<RelativeLayout>(R.id.llSearch))
    }

    private fun getFliterContent() {
        findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE
        getRatingList()
        slideDown(findViewById<RelativeLayout>(R.id.llLegend))
        slideDown(findViewById<RelativeLayout>(R.id.llDialog))
        slideDown(findViewById<RelativeLayout>(R.id.llDetail))
        slideDown(findViewById<RelativeLayout>(R.id.llMux))
        slideDown(findViewById<RelativeLayout>(R.id.llChannel))
        slideDown(findViewById<RelativeLayout>(R.id.llContent))
        slideUp(findViewById<RelativeLayout>(R.id.llFilter))
        slideDown(findViewById<RelativeLayout>(R.id.llDetailContent))
        findViewById<LinearLayout>(R.id.llSearchTop).visibility = View.VISIBLE
        slideDown(findViewById<RelativeLayout>(R.id.llSearch))
    }

    /**
     * Which of llContent or llDetail stays up depends on isDetail; llDetailContent is always
     * shown.
     */
    private fun getDetailContent(id: String) {
        findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE
        getDetailContentView(id)
        slideDown(findViewById<RelativeLayout>(R.id.llLegend))
        slideDown(findViewById<RelativeLayout>(R.id.llDialog))
        slideDown(findViewById<RelativeLayout>(R.id.llMux))
        slideDown(findViewById<RelativeLayout>(R.id.llChannel))
        // Only an explicit false keeps the content list up; a null isDetail falls to the else
        // branch and shows llDetail, the same as true.
        if (isDetail == false) {
            slideUp(findViewById<RelativeLayout>(R.id.llContent))
            slideDown(findViewById<RelativeLayout>(R.id.llDetail))
        } else {
            slideUp(findViewById<RelativeLayout>(R.id.llDetail))
            slideDown(findViewById<RelativeLayout>(R.id.llContent))
        }
        slideUp(findViewById<RelativeLayout>(R.id.llDetailContent))
        slideDown(findViewById<RelativeLayout>(R.id.llFilter))
        findViewById<LinearLayout>(R.id.llSearchTop).visibility = View.VISIBLE
        slideDown(findViewById<RelativeLayout>(R.id.llSearch))
    }

    private fun getListMux() {
        slideDown(findViewById<RelativeLayout>(R.id.llLegend))
        slideDown(findViewById<RelativeLayout>(R.id.llDialog))
        slideDown(findViewById<RelativeLayout>(R.id.llDetail))
        slideUp(findViewById<RelativeLayout>(R.id.llMux))
        slideDown(findViewById<RelativeLayout>(R.id.llChannel))
        slideDown(findViewById<RelativeLayout>(R.id.llContent))
        slideDown(findViewById<RelativeLayout>(R.id.llFilter))
        slideDown(findViewById<RelativeLayout>(R.id.llDetailContent))
        findViewById<LinearLayout>(R.id.llSearchTop).visibility = View.VISIBLE
        slideDown(findViewById<RelativeLayout>(R.id.llSearch))
    }

    private fun getLegend() {
        slideUp(findViewById<RelativeLayout>(R.id.llLegend))
        slideDown(findViewById<RelativeLayout>(R.id.llDialog))
        slideDown(findViewById<RelativeLayout>(R.id.llDetail))
        slideDown(findViewById<RelativeLayout>(R.id.llMux))
        slideDown(findViewById<RelativeLayout>(R.id.llChannel))
        slideDown(findViewById<RelativeLayout>(R.id.llContent))
        slideDown(findViewById<RelativeLayout>(R.id.llFilter))
        slideDown(findViewById<RelativeLayout>(R.id.llDetailContent))
        findViewById<LinearLayout>(R.id.llSearchTop).visibility = View.VISIBLE
        slideDown(findViewById<RelativeLayout>(R.id.llSearch))

    }
}
