package com.vallaria.ppi.ui.maps

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.SensorEventListener
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.vallaria.ppi.R
import com.vallaria.ppi.base.ScopeActivity
import com.vallaria.ppi.data.db.entity.antenna.AntennaData
import com.vallaria.ppi.data.db.entity.coverage.CoverageData
import com.vallaria.ppi.data.db.entity.coverage.ServiceCoord
import com.vallaria.ppi.data.db.entity.coverage.ServiceData
import com.vallaria.ppi.internal.SensorUnitIndicator
import com.vallaria.ppi.ui.adapter.PlacesAutoCompleteAdapter
import com.vallaria.ppi.ui.content.ContentItem
import com.vallaria.ppi.utilities.DrawerLocker
import com.vallaria.ppi.utilities.ErrorHandle
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.kodein.di.KodeinAware

// This file is part 3 of 9 of MainActivity. It holds the map callbacks and the
// code that binds antenna, coverage, service and content data to the map and lists.
// Members declared in other parts that this part uses:
//   fun getMMap(): GoogleMap?
//   private fun initContentRecycleView(items: List<ContentItem>?)
//   private fun toContentList(contents: List<ContentBroadcastData>, size: Int): List<ContentItem>
//   fun placeCurrentMarkerOnMap()
//   private fun toClosestAntennaList(maps: ArrayList<HashMap<String, String>>): List<ClosestAntennaItem>
//   private fun initInfoWindowsRecycleView(items: List<ClosestAntennaItem>, rv: RecyclerView, dialog: Dialog)
//   private fun resetToDefaultValue()
//   private fun clearAntennaMap()
//   private fun clearServiceAntennaMap()
class MainActivity : ScopeActivity(), OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener,
    GoogleMap.OnMapLongClickListener,
    GoogleMap.OnInfoWindowClickListener,
    SensorEventListener,
    DrawerLocker, KodeinAware, PlacesAutoCompleteAdapter.ClickListener {

    private var mMap: GoogleMap? = null
    private lateinit var mapsViewModel: MapsViewModel

    var selectedLocation: LatLng? = null
    private var markerAnt: Bitmap? = null
    private var currentPolygon: Polygon? = null
    private val antennaDataCollection = HashMap<String, AntennaData>()
    private val coverageDataCollection = HashMap<String, CoverageData>()
    private val antennaMarker = HashMap<String, Marker>()
    private val closestMarker = ArrayList<HashMap<String, String>>()
    private var sensorStatus: SensorUnitIndicator? = null
    private val recAntennaData: MutableList<AntennaData> = mutableListOf()

    //prep for content list parameters
    private var rating: String? = null
    /**
     * The other filters default to null and are passed to contentList unchanged.
     */
    private var order: String? = "ASC"
    private var searchContent: String? = null
    private var listContent: List<ContentItem>? = null
    private var channelId: String? = null

    override fun onMapLongClick(latLng: LatLng) {
        val mapViewIndicator: LinearLayout = findViewById(R.id.group_loading)
        mapViewIndicator.visibility = View.VISIBLE
        resetToDefaultValue()
        sensorStatus = SensorUnitIndicator.SENSOR_OFF
        // placeCurrentMarkerOnMap runs last, so selectedLocation must be set before it.
        selectedLocation = latLng
        Log.d("selectedLocation long", latLng.toString())
        placeCurrentMarkerOnMap()
    }

    override fun onInfoWindowClick(marker: Marker) {
        // Only markers outside antennaMarker open this dialog. Antenna marker clicks fall through
        // with no action.
        if (!antennaMarker.containsValue(marker)) {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.change_route_dialog)
            val frameListView = dialog.findViewById(R.id.route_list) as RecyclerView
            // With no closest entries the dialog still opens, but its list is never set up.
            if (closestMarker.isNotEmpty()) {
                initInfoWindowsRecycleView(toClosestAntennaList(closestMarker), frameListView, dialog)
            }
            dialog.show()
        }
    }

    private fun bindMarkerAntenna() = launch(Dispatchers.Main) {
        clearAntennaMap()
        try {
            // The await suspends on Main without blocking it. A failure here is shown only when it
            // carries a message.
            val antennaData = mapsViewModel.antenna.await()
            antennaData?.observe(
                this@MainActivity,
                Observer { response ->
                    Log.d("observe", "nothing")
                    if (response == null) {
                        return@Observer
                    }
                    // Any status other than "ok" is ignored, so the map stays as it was after
                    // clearing.
                    if (response.status == "ok") {
                        toMarkerAntenna(response.dataSource)
                        toDataListCoverage(response.coverageSource)
                    }
                })
        } catch (e: Exception) {
            e.message?.let { ErrorHandle.showWarningDialog(this@MainActivity, it) }
        }
    }

    private fun toMarkerAntenna(antennaData: List<AntennaData>) {
        antennaData.forEach {
            // Entries are appended here and are never removed in this method; resetMarkerAntenna
            // redraws from this list.
            recAntennaData.add(it)
            // Coordinates arrive as strings; a non-numeric value throws NumberFormatException and
            // stops the loop.
            val antennaPosition = LatLng(it.latitude.toDouble(), it.longitude.toDouble())
            val antennaFrameOption = MarkerOptions()
                .position(antennaPosition)
                .title(it.name)
            if (it.service == "Digital") {
                // markerAnt must already be loaded, or the !! throws before any marker is added.
                antennaFrameOption.icon(BitmapDescriptorFactory.fromBitmap(markerAnt!!))
            } else {
                antennaFrameOption.icon(BitmapDescriptorFactory.fromBitmap(markerAnt!!))
            }
            val marker = getMMap()
                ?.addMarker(antennaFrameOption)
            // addMarker returns null while the map is not ready, so the !! throws here. The key
            // has the form "panel-<id>" (id 7 gives "panel-7"), and a repeated id replaces the
            // earlier entry.
            antennaMarker.put("panel-" + it.id, marker!!)
            antennaDataCollection["panel-" + it.id] = it

        }
    }

    /**
     * This redraws markers into antennaMarker only; antennaDataCollection is left as it is.
     */
    private fun resetMarkerAntenna() {
        recAntennaData.forEach {
            val antennaPosition = LatLng(it.latitude.toDouble(), it.longitude.toDouble())
            val antennaFrameOption = MarkerOptions()
                .position(antennaPosition)
                .title(it.name)
            if (it.service == "Digital") {
                antennaFrameOption.icon(BitmapDescriptorFactory.fromBitmap(markerAnt!!))
            } else {
                antennaFrameOption.icon(BitmapDescriptorFactory.fromBitmap(markerAnt!!))
            }
            val marker = mMap?.addMarker(antennaFrameOption)
            antennaMarker.put("panel-" + it.id, marker!!)

        }
    }

    private fun toDataListCoverage(coverageData: List<CoverageData>) {
        coverageData.forEach {
            // The key matches the "panel-<id>" form used for antenna markers, so coverage is found
            // by the marker's key. A later item with the same antennaId replaces the earlier one.
            coverageDataCollection["panel-" + it.antennaId] = it
        }
    }

    private fun bindServiceAntenna() = launch(Dispatchers.Main) {
        clearServiceAntennaMap()
        // Unlike bindMarkerAntenna, a failure from this await is not caught here.
        val serviceAntenna = mapsViewModel.servis.await()
        serviceAntenna?.observe(
            this@MainActivity,
            Observer { response ->
                if (response == null) {
                    return@Observer
                }
                if (response.status == "ok") {
                    toServiceData(response.data)
                }
            })

    }

    private fun toServiceData(coverageData: List<ServiceData>) {
        coverageData.forEach {
            toServiceAntenna(it.coor)
        }
    }

    private fun toServiceAntenna(serviceData: List<ServiceCoord>) {
        val frameQueue: ArrayList<LatLng> = ArrayList()
        serviceData.forEach {
            frameQueue.add(LatLng(it.lat.toDouble(), it.lng.toDouble()))
        }
        // Gives a dashed outline of 10px dashes and 10px gaps.
        val frameStyled = listOf<PatternItem>(
                Dash(10f), Gap(10f)
        )
        // Each ServiceData gets its own polygon, and currentPolygon keeps only the last one drawn.
        currentPolygon = mMap!!.addPolygon(
                PolygonOptions().addAll(frameQueue)
                        .strokeWidth(3F)
                        .strokeColor(Color.BLACK)
                        .strokePattern(frameStyled)
        )
    }

    private fun getContentList() = launch(Dispatchers.Main) {

        val recyclerView: RecyclerView = findViewById(R.id.rvContent)
        recyclerView.removeAllViews() // jgn buang

        val contents = mapsViewModel.contentList(channelId,searchContent,rating,order)
        contents?.observe(
            this@MainActivity,
            Observer { response ->
                if (response == null) {
                    return@Observer
                }
                // toContentList runs again below on the same data. listContent keeps its own copy
                // of the result.
                listContent = response.data?.let { toContentList(it, it.size) }

                // Null data and an empty list both show the no-data text instead of the list.
                if (response.data.isNullOrEmpty()) {
                    val noData: TextView = findViewById(R.id.tvNoData)
                    noData.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                } else {
                    val tv: TextView = findViewById(R.id.tvNoData)
                    tv.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }

                initContentRecycleView(response.data?.let { toContentList(it, it.size) })
                val group: LinearLayout = findViewById(R.id.group_loading)
                // The loading group shown on a long click is hidden only when a non-null content
                // response arrives.
                group.visibility = View.GONE
            })

    }
}
