package com.vallaria.ppi.ui.maps

import android.graphics.Bitmap
import android.graphics.Point
import android.hardware.SensorEventListener
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.collection.ArrayMap
import com.vallaria.ppi.R
import com.vallaria.ppi.base.ScopeActivity
import com.vallaria.ppi.data.db.entity.antenna.AntennaData
import com.vallaria.ppi.data.db.entity.coverage.CoverageDetailData
import com.vallaria.ppi.data.network.response.mux.MuxList
import com.vallaria.ppi.internal.Preferences
import com.vallaria.ppi.ui.adapter.PlacesAutoCompleteAdapter
import com.vallaria.ppi.ui.channel.MuxItem
import com.vallaria.ppi.utilities.DrawerLocker
import com.vallaria.ppi.utilities.MapsManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import com.xwray.groupie.Item
import org.kodein.di.KodeinAware
import java.util.Locale

class MainActivity : ScopeActivity(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapLongClickListener, GoogleMap.OnInfoWindowClickListener,
        SensorEventListener, DrawerLocker, KodeinAware, PlacesAutoCompleteAdapter.ClickListener {
    private var isPassDirection = false

    /**
     * Keyed by the same panel key as `antennaDataCollection`, which is how distance results are
     * matched to antenna data.
     */
    private val antennaMarker = HashMap<String, Marker>()

    /**
     * Each entry maps "panelId", "antennaId", "antenna" and "distanceMarker" to strings.
     */
    private val closestMarker = ArrayList<HashMap<String, String>>()

    lateinit private var mapsManager: MapsManager

    private var recClosetAntenna: LatLng? = null

   private lateinit var lastLocation: Location
    private var currentMarker: Marker? = null

    private var bitmapOverlay: Bitmap? = null
    private var thisOverlay: GroundOverlay? = null

    private lateinit var panelActive: String
    private var antennaActiveId: String? = null
    private var markerLoc: Bitmap? = null

    private var point: Point? = null

    private var valZoom: Float = 0f

    private var mMap: GoogleMap? = null
    private var coverageItem: CoverageDetailData? = null

    private val antennaDataCollection = HashMap<String, AntennaData>()
    private var selectedLocation: LatLng? = null
    private fun onAreaItemClick(item: Item<*>, view: View) {
        findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE

        when (item) {

            is MuxItem -> {
                Log.d("closest A", item.muxList.name + "|" +item.muxList.antennaId)
                 routeToClosestClick(item.muxList.antennaId)
            }
        }
        // The loading panel is hidden after a fixed 1 s, whether or not routing has finished.
        Handler().postDelayed({
            findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
        }, 1000)
    }
    /**
     * Every item receives the total list size.
     */
    private fun List<MuxList>.toMuxList(size: Int): List<MuxItem> {
        return this.map { MuxItem(it, size, this@MainActivity) }
    }

    fun setZoomMap(add : Boolean) {
        if (add){
            valZoom += 0.1f
        } else {
            valZoom -= 0.1f
        }
        var cameraPosition = LatLng(lastLocation.latitude, lastLocation.longitude)
        // Zoom is 10 plus the accumulated offset. Three zoom-in calls give 10.3. `lastLocation`
        // must already be set, or the lateinit read throws.
        mMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition, 10f+ valZoom))
    }
    private fun getCurrentLocation() {
        if (!hasLocationPermission()) {
            requestLocationPermission()
            getCurrentLocation()
        } else {
            // The last known location can be null. `onLastLocation` handles that case.
            getFusedLocationClient().lastLocation.addOnSuccessListener(this, ::onLastLocation)
           getFusedLocationClient().lastLocation.addOnCompleteListener(this) { task ->
               logGeocodedLocality(task)
            }
        }
    }

    /**
     * A null location shows a toast and hides the loading panel instead of routing.
     */
    private fun onLastLocation(location: Location?) {
        location?.let {
            lastLocation = it
            val bandungLatLng = LatLng(it.latitude, it.longitude)
            selectedLocation = bandungLatLng
            Log.d("selectedLocation A", selectedLocation.toString())
            val simpleAddress = mapsManager.getSimpleAddress(selectedLocation!!)
            Log.e("placeholderSearch", simpleAddress)
            Preferences(this).save("placeholderSearch", simpleAddress)

            // Without antenna markers there is nothing to route to, so location is fetched again
            // every 3 s until markers exist.
            if (antennaMarker.isNotEmpty() && selectedLocation != null) {
                getMMap()?.animateCamera(CameraUpdateFactory.newLatLngZoom(bandungLatLng, 10f))
               placeCurrentMarkerOnMap()
            } else {
                Handler().postDelayed({
                    getCurrentLocation()
                }, 3000)
            }

        } ?: run {
            Toast.makeText(this@MainActivity, "Location Unknown", Toast.LENGTH_LONG).show()
            findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
        }
    }

    private fun logGeocodedLocality(task: Task<Location>) {
        val result = task.result
        result?.let {
            val geocoder = Geocoder(this, Locale.getDefault())
            val addresses = geocoder.getFromLocation(result.latitude, result.longitude, 1)
            // Log the locality
            Log.e("placeholderSearch", "Locality\n" + addresses!![0].adminArea)
        }
    }

    fun getCompleteAddressString(
        latLng: LatLng
    ): String {
        var strAdd = ""
        // The "ID" tag selects Indonesian, so address text comes back in that language.
        val geocoder = Geocoder(this, Locale.forLanguageTag("ID"))
        try {
            val addresses: List<Address>? = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
            if (addresses != null) {
                val returnedAddress: Address = addresses[0]
                strAdd = returnedAddress.adminArea
            } else {
                Log.d("Tobin", "No Address returned!")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("Tobin", "Cannot get Address!")
        }
        // Returns an empty string when no address is returned or geocoding throws.
        return strAdd
    }
    fun resetCurrentLoaction() {
        val markerOptions = MarkerOptions()
            .position(selectedLocation!!)
            .title("SELECTED LOCATION")
            .snippet(mapsManager.getAddress(selectedLocation!!))
            .icon(BitmapDescriptorFactory.fromBitmap(markerLoc!!))

        // Throws if the map is not ready yet, since `mMap` is null until then.
        currentMarker = mMap?.addMarker(markerOptions)!!

        // Redraw Line
        recClosetAntenna?.let {
            // Directions.
            addDirection(selectedLocation!!, it)
        }

        var imageBitmap = BitmapDescriptorFactory.fromBitmap(bitmapOverlay!!)
        Log.d("distances 7C", imageBitmap.toString())
        // `LatLngBounds` takes the south-west corner, then the north-east one (north, east), and
        // throws if south is above north.
        val sw = LatLng(coverageItem?.south!!.toDouble(), coverageItem?.west!!.toDouble())
        val nw = LatLng(coverageItem?.north!!.toDouble(), coverageItem?.east!!.toDouble())
        val bounds = LatLngBounds(sw, nw)
        Log.d("distances 7D", bounds.toString())
        val progress = Preferences(this@MainActivity).getValueInt("value")
        findViewById<SeekBar>(R.id.barOpacity).setProgress(progress, true)
        // Groundoverlay new
        var newarkMaAn = GroundOverlayOptions()
            .image(imageBitmap)
            .positionFromBounds(bounds)
            .transparency(progress.toFloat() / 10)
            .clickable(true)
        thisOverlay = mMap?.addGroundOverlay(newarkMaAn)
    }
    internal fun placeCurrentMarkerOnMap() {
        // add a new marker at the selected location
        val markerOptions = MarkerOptions()
            .position(selectedLocation!!)
            .title( "SELECTED LOCATION")
            .snippet(mapsManager.getAddress(selectedLocation!!))
            .icon(BitmapDescriptorFactory.fromBitmap(markerLoc!!))

        currentMarker = mMap?.addMarker(markerOptions)!!
        findClosestMarker()
    }

    // Find Closest Marker //
    private fun findClosestMarker() {
        val distances = ArrayMap<String, Double>()
        val location: LatLng? = this.selectedLocation
        // "panel-0" means no antenna picked yet. The first Digital antenna seeds it, and later
        // ones replace it only when strictly closer, so on a tie the one iterated first wins.
        var closestMarker: String = "panel-0"
        // Set before the search so `panelActive` is initialized even when no antenna matches.
        panelActive = closestMarker
        if (antennaMarker.isNotEmpty() && location != null) {
            this.closestMarker.clear()
            antennaMarker.forEach { (key, value: Marker) ->
                    val ds = antennaDataCollection.get(key)
                    // Markers with no entry in `antennaDataCollection`, or whose service is not
                    // "Digital", are skipped.
                    if (ds?.service == "Digital") {
                        distances[key] = mapsManager.calculateDistance(location,value.position)
                        if (closestMarker != "panel-0") {
                            if (distances[key]!! < distances[closestMarker]!!) {
                                closestMarker = key
                            }
                        } else {
                            closestMarker = key
                        }
                        // Only antennas within 0 to 150 inclusive, in the unit `calculateDistance`
                        // returns, go into the candidate list. The overall nearest is tracked
                        // separately and may fall outside this range.
                        if (distances[key]!! in 0.0..150.0) {
                            val map =
                                hashMapOf<String, String>()
                            map["panelId"] = key
                            map["antennaId"] = ds.id
                            map["antenna"] = ds.name
                            map["distanceMarker"] = distances[key].toString()
                            this.closestMarker.add(map)
                            Log.d("distances 1", key + "|" + distances[key]+ "|" + ds.name)
                        }

                }
            }
            Log.d("distances 2", this.closestMarker.size.toString())
            if (this.closestMarker.isNotEmpty()) {
                // Distances are stored as strings, so each is parsed back to Double for an
                // ascending sort.
                this.closestMarker.sortWith(compareBy<HashMap<String, String>> { it["distanceMarker"]?.toDouble() })
                Log.d("distances 2A", this.closestMarker.size.toString())

                if (this.closestMarker.size > 5){
                    this.closestMarker.slice(0..4)
                }
                // Removals are collected and applied after the loop, because removing from an
                // ArrayList during for-each throws ConcurrentModificationException.
                val idx2Remove = ArrayList<HashMap<String, String>>()

                var point = mMap?.projection?.toScreenLocation(location)
                this.point = point // Initialize the point variable
               for (mark in this.closestMarker) {
                   if (!checkPos(mark["panelId"]!!, location)){
                       idx2Remove.add((mark))
                   }
                   clearCoverageMap()

               }
                for (idx  in idx2Remove){
                    // Removes by equality, so the first entry with identical contents is removed.
                    this.closestMarker.remove(idx)
                }
                idx2Remove.clear()

                // Passes the overall nearest key, which may not be in the filtered list.
                // `routeToClosest` maps it to a list position via `findIndexByDistance`.
                this.routeToClosest(closestMarker)
            } else {
                Toast.makeText(this, getString(R.string.not_covered_text), Toast.LENGTH_LONG).show()
                findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
                Log.d("LOSE A", location.toString())
            }

        }else{
            Toast.makeText(this, getString(R.string.not_covered_text), Toast.LENGTH_LONG).show()
            findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
            Log.d("LOSE B", location.toString())
        }
    }

    // Route the closest marker. //
    private fun routeToClosest(closestMarker: String) {
        // Cleared before each new route so an earlier direction result does not carry over.
        isPassDirection = false
        Log.d("distances 3", closestMarker)
        clearClosestMarker()
        // Previous route lines are removed before a new direction is drawn.
        removePolyline()
        Log.d("distances 3", this.closestMarker.size.toString())
        if (this.closestMarker.isNotEmpty()) {
            val antena2 = mapsManager.findIndexByDistance(closestMarker, this.closestMarker)
            val antenaId = this.closestMarker[antena2]["panelId"]!!
            Log.d("distances 3A", antenaId)
            val distanceMarker = this.closestMarker[antena2]["distanceMarker"]!!
            Log.d("distances 3B", distanceMarker)

            var newLatLng1 = LatLng(
                selectedLocation!!.latitude,
                selectedLocation!!.longitude
            )
            var newLatLng = LatLng(
                antennaMarker[antenaId]?.position!!.latitude,
                antennaMarker[antenaId]?.position!!.longitude
            )
            // Kept so `resetCurrentLoaction` can redraw the same route later.
            recClosetAntenna = newLatLng

            Log.d("distances 4", antennaMarker[antenaId]?.title.toString())
            // The route runs from the selected location to the chosen antenna.
            addDirection(newLatLng1, newLatLng)

            panelActive = antenaId


            // "panel-0" marks no covering antenna, so the coverage image is skipped and the route
            // is removed.
            if (antenaId != "panel-0") {
                clearCoverageMap()

                Log.d("distances 4A", newLatLng.toString())
                imageProcessingColor(panelActive,distanceMarker,newLatLng1,newLatLng)

            } else {

                removePolyline()
                Toast.makeText(this, getString(R.string.not_covered_text), Toast.LENGTH_LONG).show()
                findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
                Log.d("LOSE C", closestMarker)
            }
            //Get Switching Area
            getAreaOfService(Integer.parseInt(antennaActiveId))

        } else {
            Toast.makeText(this, getString(R.string.not_covered_text), Toast.LENGTH_LONG).show()
            findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
            Log.d("LOSE D", closestMarker)
        }

    }
}
