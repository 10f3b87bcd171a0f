/*
 * Shows a map of antenna markers, takes a point (the device's last fix or a long press) and works
 * out which nearby digital antennas cover it by sampling each antenna's coverage image at that
 * point. onMapReady configures the map and loads antennas and coverage records through
 * MapsViewModel into maps keyed "panel-<antenna id>". getCurrentLocation or onMapLongClick then
 * places the selected-location marker and runs findClosestMarker, routeToClosest and
 * imageProcessingColor in turn. The outcome sets panelActive, antennaActiveId and
 * bearingToNearest, which the bottom sheets, the straight route line and the compass image read.
 * The compass follows the accelerometer and magnetometer only while sensorStatus is SENSOR_ON;
 * otherwise it is turned once to a fixed bearing.
 */
package com.vallaria.ppi.ui.maps

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.collection.ArrayMap
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vallaria.ppi.R
import com.vallaria.ppi.base.Config
import com.vallaria.ppi.base.ScopeActivity
import com.vallaria.ppi.data.db.entity.antenna.AntennaData
import com.vallaria.ppi.data.db.entity.channel.ChannelData
import com.vallaria.ppi.data.db.entity.coverage.CoverageData
import com.vallaria.ppi.data.db.entity.coverage.CoverageDetailData
import com.vallaria.ppi.data.network.response.coverage.CoverageDetailResponse
import com.vallaria.ppi.data.network.response.mux.MuxList
import com.vallaria.ppi.internal.PicassoImageProcess
import com.vallaria.ppi.internal.SensorUnitIndicator
import com.vallaria.ppi.ui.adapter.CustomInfoWindowsAdapter
import com.vallaria.ppi.ui.adapter.SimplyInfoWindowsAdapter
import com.vallaria.ppi.ui.antenna.ClosestAntennaItem
import com.vallaria.ppi.ui.channel.ChannelItem
import com.vallaria.ppi.ui.channel.MuxItem
import com.vallaria.ppi.ui.contact.ContactActivity
import com.vallaria.ppi.ui.faq.FaqActivity
import com.vallaria.ppi.ui.guide.GuideActivity
import com.vallaria.ppi.ui.information.InformationActivity
import com.vallaria.ppi.utilities.DrawerLocker
import com.vallaria.ppi.utilities.LifecycleBoundLocationManager
import com.vallaria.ppi.utilities.MapsManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.SquareCap
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder

import kotlin.math.roundToLong

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

/**
 * The activity registers itself as the map, marker, long-press, info-window and sensor listener,
 * so those callbacks are the entry points into the flow described above.
 */
abstract class MapsActivity : ScopeActivity(),
    OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener,
    GoogleMap.OnMapLongClickListener,
    GoogleMap.OnInfoWindowClickListener,
    SensorEventListener,
    DrawerLocker,
    KodeinAware {

    //Declaration Variable
    override val kodein by closestKodein()
    /**
     * Injected through Kodein and used only in onCreate to build mapsViewModel.
     */
    private val mapsViewModelFactory: MapsViewModelFactory by instance()
    /**
     * The same client serves the one-off lastLocation read in getCurrentLocation and the
     * continuous updates started by bindLocationManager.
     */
    private val fusedLocationClient: FusedLocationProviderClient by instance()
    private lateinit var mapsViewModel: MapsViewModel
    /**
     * Bound in navDetailActionUi; the toggle methods expand at most one sheet at a time by
     * collapsing the other three first.
     */
    private lateinit var detailBottomSheet: BottomSheetBehavior<NestedScrollView>
    private lateinit var channelBottomSheet: BottomSheetBehavior<NestedScrollView>
    private lateinit var legendBottomSheet: BottomSheetBehavior<NestedScrollView>
    private lateinit var contentBottomSheet: BottomSheetBehavior<NestedScrollView>
    /**
     * The compass image; rotateToDegree and rotateToDefault animate it and record the end angle in
     * currentDegree.
     */
    private lateinit var navigatorView: ImageView
    private lateinit var sensorManager: SensorManager
    private lateinit var placesClient: PlacesClient
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var mapView: View
    private lateinit var navigationView: NavigationView

    private var predictionList: List<AutocompletePrediction>? = null
    /**
     * Read by navChannelListActionUi to size the channel sheet, so it must be filled before that
     * call in onCreate.
     */
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    /**
     * Time in milliseconds of the last back press that fell through to the exit check; zero means
     * none yet.
     */
    private var backPressed: Long = 0L
    /**
     * Bearing in degrees, 0 to 360, from the selected location to the covering antenna, set by
     * imageProcessingColor. onSensorChanged treats 0 as no target and leaves the compass alone.
     */
    private var bearingToNearest: Float = 0f
    /**
     * The point the closest-antenna search runs for. placeCurrentMarkerOnMap and routeToClosest
     * dereference it with !!, so it must be set before they run; resetToDefaultValue sets it back
     * to null.
     */
    private var selectedLocation: LatLng? = null
    /**
     * The angle the compass image was last animated to, used as the start of the next animation so
     * rotations chain without a jump.
     */
    private var currentDegree = 0f
    /**
     * Written both by locationCallback and by the success listener in getCurrentLocation.
     */
    private lateinit var lastLocation: Location
    var mMap: GoogleMap? = null
    private var point: Point? = null
    /**
     * The selected-location marker and the route line are kept so resetToDefaultValue and
     * removePolyline can take them off the map.
     */
    private var currentMarker: Marker? = null
    private var currentPolyline: Polyline? = null

    /**
     * Supplies address lookup, distance, bearing and the map-point-to-pixel colour lookup used by
     * the coverage checks.
     */
    private val mapsManager = MapsManager(this)
    /**
     * Antenna records keyed "panel-<id>", filled by toMarkerAntenna under the same key as the
     * antenna's marker so either map can be looked up from the other.
     */
    private val antennaDataCollection: HashMap<String, AntennaData> = HashMap()
    /**
     * Coverage records keyed "panel-<antennaId>"; if two records share an antenna, the later one
     * in the list replaces the earlier.
     */
    private val coverageDataCollection: HashMap<String, CoverageData> = HashMap()
    private val antennaMarker: HashMap<String, Marker?> = HashMap()
    /**
     * Overlays currently drawn on the map, with imageCoverage holding their bitmaps under the same
     * keys; clearCoverageMap empties both.
     */
    private val antennaCoverage: HashMap<String, GroundOverlay?> = HashMap()
    private val imageCoverage: HashMap<String, Bitmap?> = HashMap()
    /**
     * Candidate antennas near the selected location, each a string map with keys panelId,
     * antennaId, antenna and distanceMarker. findClosestMarker fills, sorts and trims it, and the
     * info window and dialog list it.
     */
    private val closestMarker: ArrayList<HashMap<String, String>> = ArrayList()
    /**
     * Passed to setLatLngBoundsForCameraTarget in onMapReady, so the camera centre cannot leave
     * this box.
     */
    private val mapBounds  = LatLngBounds(
        LatLng(-12.3599874813, 93.2930261576),
        LatLng(7.47982086834, 143.03385176))

    /**
     * Key of the antenna currently routed to; "panel-0" means no antenna is chosen.
     */
    private var panelActive = "panel-0"
    /**
     * Id of the antenna whose coverage reached the selected point; "0" makes the detail, channel
     * and mux toggles show a not-covered toast instead of loading data.
     */
    private var antennaActiveId = "0"
    /**
     * Set from the antenna detail response in getDetailAntenna.
     */
    private var areaServiceId = "0"

    /**
     * SENSOR_ON is set only in getCurrentLocation, after a device fix. onPause, onMapLongClick and
     * stopSensor set SENSOR_OFF, so after a pause the compass stays fixed until a new device fix
     * arrives.
     */
    private var sensorStatus = SensorUnitIndicator.SENSOR_OFF
    /**
     * The flags record that each sensor has reported at least once; the arrays hold low-pass
     * smoothed x, y, z readings and start at zero.
     */
    private var lastAccelerometerSet = false
    private var lastMagnetometerSet = false
    private var lastAccelerometer = FloatArray(3)
    private var lastMagnetometer = FloatArray(3)

    /**
     * Either may stay null on devices lacking the sensor; registration and onSensorChanged do
     * nothing unless both exist.
     */
    private var accelerometer: Sensor? = null
    private var magnetometer: Sensor? = null

    /**
     * Handed to LifecycleBoundLocationManager; each update replaces lastLocation with the newest
     * fix.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(location: LocationResult) {
            super.onLocationResult(location)
            lastLocation = location.lastLocation!!
        }
    }

    /**
     * Toggle methods mark the menu item they are given as checkable; resetLayoutUI and the drawer
     * listener update these references whenever they are set.
     */
    private var menuDetailId: MenuItem? = null
    private var menuChannelId: MenuItem? = null
    private var menuDrawerId: MenuItem? = null
    private var menuLegendId: MenuItem? = null
    private var menuContentId: MenuItem? = null

    /**
     * The order matters: screen metrics are read before navChannelListActionUi uses screenHeight,
     * the view model exists before any UI helper can request data, and resetLayoutUI runs last
     * because it sets states on the bottom sheets.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)

        //INITIALIZE UI
        val displayMetrics = DisplayMetrics()
        // Reads the full display size in pixels; navChannelListActionUi sizes its views from the
        // height.
        this@MapsActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
        // The map arrives later through onMapReady, so mMap stays null until then.
        mapFragment?.getMapAsync(this)
        // requireView and !! assume the layout contains the map fragment with its view already
        // created; otherwise this throws.
        mapView = mapFragment?.requireView()!!

        // The Places SDK is initialised with the key stored in string resources before a client
        // can be created.
        Places.initialize(this@MapsActivity , getString(R.string.google_maps_key))
        placesClient = Places.createClient(this)
        navigatorView = findViewById(R.id.compass_view)

        // getDefaultSensor returns null when the device lacks that sensor, which is why both
        // sensor fields are nullable.
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

        // The injected factory builds MapsViewModel, which serves all antenna, coverage, channel
        // and mux requests below.
        mapsViewModel = ViewModelProviders.of(this , mapsViewModelFactory).get(MapsViewModel ::class.java)
        materialSearchBarActionUI()
        navDetailActionUi()
        navMapLegendActionUi()
        navChannelListActionUi()
        navAreaOfServiceListActionUi()
        navMenuActionUi()
        resetLayoutUI()
    }

    /**
     * Both listeners are registered together at SENSOR_DELAY_GAME, and only when both sensors
     * exist, because a heading needs both readings.
     */
    override fun onResume() {
        super.onResume()
        if (accelerometer != null && magnetometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    /**
     * Unregistering here and forcing SENSOR_OFF stops sensor events while the activity is not in
     * the foreground.
     */
    override fun onPause() {
        super.onPause()
        sensorStatus = SensorUnitIndicator.SENSOR_OFF
        if (accelerometer != null && magnetometer != null) {
            sensorManager.unregisterListener(this, accelerometer)
            sensorManager.unregisterListener(this, magnetometer)
        }
    }

    private fun materialSearchBarActionUI(){
        AutocompleteSessionToken.newInstance()
    }

    /**
     * Binds the detail sheet and wires the coverage button to flip the active antenna's overlay on
     * and off.
     */
    private fun navDetailActionUi(){
        detailBottomSheet = BottomSheetBehavior.from(findViewById(R.id.main_bottom_sheet))
        findViewById<Button>(R.id.btn_view_coverage).setOnClickListener {
            // Needs a chosen antenna and at least one drawn overlay. If panelActive has no overlay
            // entry, the safe calls below make the click do nothing.
            if(panelActive != "panel-0" && antennaCoverage.size > 0){
                // GroundOverlay transparency runs from 0 (opaque) to 1 (invisible), so this flips
                // the active coverage between shown at SHOW_TRANSPARENCY and hidden at
                // DEFAULT_TRANSPARENCY. The exact comparison relies on SHOW_TRANSPARENCY being the
                // only visible value set.
                if (antennaCoverage[panelActive]?.transparency == SHOW_TRANSPARENCY) {
                    val overlay = antennaCoverage[panelActive]
                    overlay?.transparency = DEFAULT_TRANSPARENCY
                } else {
                    val overlay = antennaCoverage[panelActive]
                    overlay?.transparency = SHOW_TRANSPARENCY
                }
            }else{
                Toast.makeText(this@MapsActivity, getString(R.string.not_covered_text), Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun navMapLegendActionUi(){

    }

    private fun navChannelListActionUi(){
        // The sheet height works out to half the screen plus 100 px; for a 1920 px screen, 1920 -
        // (960 - 100) = 1060.
        findViewById<NestedScrollView>(R.id.channel_bottom_sheet)?.layoutParams?.height = screenHeight - ((screenHeight / 2) - 100)
        // The list gets half the screen minus 144 px; for 1920 px that is 1920 - (960 + 144) =
        // 816.
        findViewById<RecyclerView>(R.id.channelRecyclerView)?.layoutParams?.height = screenHeight - ((screenHeight/2) + 144)
    }

    private fun navAreaOfServiceListActionUi(){
    }

    private fun navMenuActionUi(){
        // Closing the drawer clears the checkable mark on the drawer menu item, when that item is
        // set.
        drawerLayout = findViewById(R.id.drawer_layout)
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener{

            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View) {
            }

            override fun onDrawerClosed(drawerView: View) {
                if(menuDrawerId != null){
                    menuDrawerId!!.isCheckable = false
                }
            }

        })

        navigationView = findViewById(R.id.navigationView)
        // Each known item opens its screen; every selection then calls toggleDrawer, which
        // collapses the sheets and closes the open drawer. Returning true marks the item as
        // handled.
        navigationView.setNavigationItemSelectedListener { item ->
            when(item.itemId){
                R.id.nav_info -> {
                    startActivity(Intent(this@MapsActivity, InformationActivity::class.java))
                }
                R.id.nav_contact -> {
                    startActivity(Intent(this@MapsActivity, ContactActivity::class.java))
                }
                R.id.nav_faq -> {
                    startActivity(Intent(this@MapsActivity, FaqActivity::class.java))
                }
                R.id.nav_guide -> {
                    startActivity(Intent(this@MapsActivity, GuideActivity::class.java))
                }
            }

            toggleDrawer()
            true
        }
    }

    /**
     * Runs once the map exists. It styles the map, limits the camera and hides the built-in
     * my-location button while keeping zoom controls, then starts loading antennas and the first
     * location fix.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        if(mMap != null){
            mMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_json))
            mMap?.setLatLngBoundsForCameraTarget(mapBounds)
            mMap?.uiSettings?.isMyLocationButtonEnabled = false
            mMap?.uiSettings?.isZoomControlsEnabled = true
            mMap?.setOnMarkerClickListener(this)
            mMap?.setOnMapLongClickListener(this)
            mMap?.setOnInfoWindowClickListener(this)
        }

        // With permission granted, continuous updates and the blue location dot start now;
        // otherwise onRequestPermissionsResult does this after the user answers.
        if(hasLocationPermission()){
            bindLocationManager()
            mMap?.isMyLocationEnabled = true
        }else{
            requestLocationPermission()
        }

        // Antenna loading and the location fix start together; getCurrentLocation retries every
        // 3000 ms until antennaMarker has entries.
        bindMarkerAntenna()
        getCurrentLocation()
    }

    /**
     * The map holds one info-window adapter, so it is swapped on every click: antenna markers get
     * the simple adapter, and any other marker, such as the selected location, gets the adapter
     * listing closestMarker. Returning true consumes the click, which stops the map's default
     * camera move and default info window.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        if(!marker.isInfoWindowShown){
            if (antennaMarker.containsValue(marker)) {
                val simplyInfoWindowsAdapters = SimplyInfoWindowsAdapter(this)
                mMap?.setInfoWindowAdapter(simplyInfoWindowsAdapters)
                marker.showInfoWindow()
            }else{
                val customInfoWindowsAdapter = CustomInfoWindowsAdapter(this, toClosestAntennaList(closestMarker))
                mMap?.setInfoWindowAdapter(customInfoWindowsAdapter)
                marker.showInfoWindow()
            }
        }

        // Collapsing the detail sheet keeps the opened info window from being hidden behind it.
        if(detailBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED){
            detailBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        }
        return true
    }

    /**
     * A long press starts a fresh search at the pressed point. It clears the previous result,
     * keeps the compass on the fixed bearing rather than the sensors, and shows the loading view
     * until the search ends.
     */
    override fun onMapLongClick(latLng: LatLng) {
        findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE
        resetToDefaultValue()
        sensorStatus = SensorUnitIndicator.SENSOR_OFF
        selectedLocation = latLng
        placeCurrentMarkerOnMap()
    }

    /**
     * Only non-antenna markers open the dialog. When closestMarker is empty, the dialog still
     * shows with an empty list.
     */
    override fun onInfoWindowClick(marker: Marker) {
        if (!antennaMarker.containsValue(marker)) {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.change_route_dialog)

            val recyclerView: RecyclerView = dialog.findViewById(R.id.channelRecyclerView)
            if (! closestMarker.isEmpty()) {
                initInfoWindowsRecycleView(toClosestAntennaList(closestMarker),
                    recyclerView,
                    dialog
                )
            }
            dialog.show()
        }
    }

    /**
     * Removes old markers, overlays and antenna data, then waits for the view model's deferred
     * LiveData. Each non-null emission with status "ok" adds markers and coverage records.
     */
    private fun bindMarkerAntenna() = launch(Dispatchers.Main) {
        clearAntennaMap()

        mapsViewModel.antenna.await()?.observe(this@MapsActivity,
            Observer {
                if (it == null) return@Observer
                if(it.status == "ok"){
                    toMarkerAntenna(it.dataSource)
                    toDataListCoverage(it.coverageSource)
                }
            })
    }

    /**
     * Every antenna gets a marker at its parsed coordinates. Marker and record are stored under
     * the same "panel-<id>" key, so the later distance and coverage steps can join them.
     */
    private fun toMarkerAntenna(antennaList: List<AntennaData>) {
        antennaList.forEach{
            val latLng = LatLng(it.latitude.toDouble(), it.longitude.toDouble())
            val title = it.name
            val markerOptions = MarkerOptions().position(latLng).title(title)
            if(it.service == "Digital"){
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.marker_site)))
            }else{
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.marker_site)))
            }

            // The !! relies on this running after onMapReady has set mMap.
            val marker = mMap?.addMarker(markerOptions)!!
            val panel = "panel-${it.id}"
            antennaMarker[panel] = marker

            antennaDataCollection[panel] = it
        }
    }

    /**
     * Keys coverage by antennaId so it matches the antenna's panel key when whatsColor looks it
     * up.
     */
    private fun toDataListCoverage(coverageList: List<CoverageData>){
        coverageList.forEach{
            val panel = "panel-${it.antennaId}"
            coverageDataCollection[panel] = it
        }
    }

    /**
     * Saves the searched text through the view model and logs once a non-null result arrives.
     */
    private fun doSaveSearchLog(searched: String) = launch(Dispatchers.Main) {
        mapsViewModel.saveLog("::1",searched).apply {
            this?.observe(this@MapsActivity, Observer{
                if(it == null) return@Observer
                Log.i(TAG,"Log Saved Successfully.")
            })
        }
    }

    /**
     * Fills the detail sheet from the antenna detail response and keeps the area-of-service id it
     * reports. The observer can fire more than once, and each emission rewrites all fields.
     */
    private fun getDetailAntenna(antennaId: Int) = launch(Dispatchers.Main){
        mapsViewModel.antennaDetail(antennaId).apply {
            this?.observe(this@MapsActivity, Observer{
                if(it == null) return@Observer
                val data = it.dataDetailSource
                findViewById<TextView>(R.id.areaServiceValue).text = "Wilayah Layanan ${data.areaService}"
                findViewById<TextView>(R.id.textValueMux).text = data.mux
                findViewById<TextView>(R.id.textValueService).text = data.service
                findViewById<TextView>(R.id.textValueHeight).text = "${data.height}m"
                findViewById<TextView>(R.id.textValueCf).text = "${data.channel}/${data.frequency}MHz"
                findViewById<TextView>(R.id.textValuePower).text = "${data.power}kW"
                findViewById<TextView>(R.id.textValueModulasi).text = data.modulasi
                findViewById<TextView>(R.id.textValueFec).text = data.fecCodeRate
                findViewById<TextView>(R.id.textValueFft).text = data.fftSize
                findViewById<TextView>(R.id.textValueGuard).text = data.guardInternal
                findViewById<TextView>(R.id.textValuePilot).text = data.pilotPattern
                findViewById<TextView>(R.id.textValueLatest).text = data.dateModified

                areaServiceId = data.areaServiceId
            })
        }
    }

    /**
     * Fills the channel sheet for an antenna. The heading comes from the cached record for
     * panelActive, not from the response.
     */
    private fun getChannelAntennaList(antennaId: Int) = launch(Dispatchers.Main){
        mapsViewModel.channelAntennaList(antennaId).apply {
            this?.observe(this@MapsActivity, Observer{
                if(it == null) return@Observer
                val dataAntenna = antennaDataCollection[panelActive]

                if(dataAntenna != null){
                    findViewById<TextView>(R.id.transmitterValue).text = "Wilayah Layanan ${dataAntenna.areaService}"
                }

                if(it.dataSource != null){
                    // When no record is cached for panelActive, dataAntenna?.channel.toString()
                    // yields the text "null", which is then passed to every item.
                    initChannelRecycleView(toChannelList(it.dataSource, dataAntenna?.channel.toString()))
                }
            })
        }
    }

    /**
     * Each call builds a new adapter that replaces the list's previous one. A null list leaves the
     * current list untouched.
     */
    private  fun initChannelRecycleView(channelList: List<ChannelItem>?) {
        if(channelList != null){
            val adapter = GroupAdapter<GroupieViewHolder>().apply {
                addAll(channelList)
            }

            findViewById<RecyclerView>(R.id.channelRecyclerView).apply {
                layoutManager = LinearLayoutManager(this@MapsActivity)
                this.adapter = adapter
            }
        }
    }

    /**
     * Every ChannelItem receives the active antenna's channel text along with its own data.
     */
    private fun toChannelList(channelList: List<ChannelData>, channelActive: String): List<ChannelItem>{
        return channelList.map {
            ChannelItem(it, channelActive, this)
        }
    }

    /**
     * Falls back to the given id when no antenna is routed; for example, panelActive "panel-0"
     * with antennaId 17 looks up "panel-17". Nothing happens if that key has no record, and
     * areaServiceId must be numeric for toInt.
     */
    private fun getAreaOfService(antennaId: Int){
        var panelId = panelActive
        val antennaActive: AntennaData?

        if(panelActive == "panel-0" && antennaId > 0){
            panelId = "panel-$antennaId"
        }

        antennaActive = antennaDataCollection[panelId]
        if(antennaActive != null){
            findViewById<TextView>(R.id.areaServiceValueMux).text = "Wilayah Layanan ${antennaActive.areaService}"
            getMuxList(antennaActive.areaServiceId.toInt())
        }
    }

    /**
     * A response with no data source passes null on, which leaves the mux list as it was.
     */
    private fun getMuxList(areaOfServiceId: Int) = launch(Dispatchers.Main){
        mapsViewModel.muxList(areaOfServiceId).apply {
            this?.observe(this@MapsActivity, Observer{
                if(it == null) return@Observer
                initAreaRecycleView(
                    if(it.dataSource == null) null else toMuxList(it.dataSource)
                )
            })
        }
    }

    private  fun initAreaRecycleView(muxList: List<MuxItem>?) {
        if(muxList != null) {
            val adapter = GroupAdapter<GroupieViewHolder>().apply {
                addAll(muxList)
            }
            findViewById<RecyclerView>(R.id.areaRecyclerView).apply {
                layoutManager = LinearLayoutManager(this@MapsActivity)
                this.adapter = adapter
            }
        }
    }

    /**
     * Every MuxItem is given the total number of entries in the list.
     */
    private fun toMuxList(muxList: List<MuxList>): List<MuxItem>{
        return muxList.map {
            MuxItem(it, muxList.size, this)
        }
    }

    /**
     * Reads the last cached fix rather than waiting for a new one. A null fix shows a toast and
     * hides the loading view.
     */
    private fun getCurrentLocation(){
        if(hasLocationPermission()) {
            fusedLocationClient.lastLocation.addOnSuccessListener(this) { location : Location? ->
                if(location != null){
                    lastLocation = location
                    val latLng = LatLng(location.latitude, location.longitude)
                    selectedLocation = latLng
                    mapsManager.getSimpleAddress(latLng)
                    // When antennas have not loaded yet, the check fails and the method
                    // reschedules itself every 3000 ms on a new Handler until markers exist.
                    if(antennaMarker.size > 0 && selectedLocation != null){
                        mMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM))
                        // From the device's own position the compass follows the sensors.
                        sensorStatus = SensorUnitIndicator.SENSOR_ON
                        placeCurrentMarkerOnMap()
                    } else {
                        // antennas not loaded yet, retry later
                        Handler().postDelayed({
                            getCurrentLocation()
                        },3000)
                    }
                } else {
                    Toast.makeText(this, "Loaction Unknown", Toast.LENGTH_LONG).show()
                    findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
                }
            }
        } else{
            requestLocationPermission()
        }
    }

    /**
     * Drops a marker at selectedLocation, using the looked-up address as its snippet, then starts
     * the closest-antenna search. selectedLocation must not be null here.
     */
    private fun placeCurrentMarkerOnMap(){
        val markerOptions = MarkerOptions().position(selectedLocation!!)
        val selectedAddress = mapsManager.getAddress(selectedLocation!!)
        markerOptions.title("SELECTED LOCATION")
        markerOptions.snippet(selectedAddress)
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.ic_location_green)))

        currentMarker = mMap?.addMarker(markerOptions)!!

        findClosestMarker()
    }

    /**
     * Measures the distance to every digital antenna. It tracks the nearest overall, keeps the up
     * to five nearest that are 0 to 150 away (the unit shown later with a Km suffix) and drops
     * those whose coverage pixel at the point is black. For example, with distances 12.4, 80 and
     * 200, closest becomes the 12.4 antenna and the list holds 12.4 and 80; if the 80 antenna's
     * pixel is black, only 12.4 remains.
     */
    private fun findClosestMarker(){
        val distances : ArrayMap<String, Double> = ArrayMap()
        val location : LatLng? = selectedLocation
        var distance: Double?
        var coverArea : Int
        var closest = "panel-0"
        // Starting from "panel-0" means nothing stays routed if the search finds no candidate.
        panelActive = "panel-0"

        if(antennaMarker.size > 0 && location != null){
            closestMarker.clear()

            for (entry: MutableMap.MutableEntry<String, Marker?> in antennaMarker) {
                val panel: String = entry.key
                val marker: Marker = entry.value!!
                val antenna: AntennaData? = antennaDataCollection[panel]

                if (antenna != null && antenna.service == "Digital") {
                    val position = marker.position
                    distance = mapsManager.calculateDistance(location, position)
                    distances[panel] = distance
                    if (closest != "panel-0"){
                        val distTemp = distances[closest]
                        // distances[closest] is never null here, because closest only ever names a
                        // panel whose distance was stored earlier in this loop.
                        if (distance < distTemp!!)
                            closest = panel
                    } else {
                        closest = panel
                    }

                    if (distance in 0.0..150.0) {
                        val hashMap = HashMap<String, String>()
                        hashMap["panelId"] = panel
                        hashMap["antennaId"] = antenna.id
                        hashMap["antenna"] = antenna.name
                        hashMap["distanceMarker"] = distances[panel].toString()
                        closestMarker.add(hashMap)
                    }
                }
            }

            if(closestMarker.size > 0){
                // Distances were stored as strings, so they are parsed back to doubles for an
                // ascending sort.
                closestMarker.sortWith(compareBy { it["distanceMarker"]?.toDouble() })
                // Clearing the sublist view trims the backing list in place to its first five
                // entries.
                if(closestMarker.size > 5) closestMarker.subList(5, closestMarker.size).clear()

                val markerTemp: MutableList<HashMap<String, String>> = ArrayList()
                // drop antennas whose coverage does not reach the selected location
                closestMarker.forEach {
                    val id = it["panelId"]!!
                    // Each whatsColor call loads that antenna's coverage image and blocks until
                    // the pixel colour is known.
                    coverArea = whatsColor(id, selectedLocation!!)
                    if(coverArea == Color.BLACK){
                        markerTemp.add(it)
                    }

                    // This runs on every pass, so all drawn overlays and cached bitmaps are
                    // cleared before routing begins.
                    clearCoverageMap()
                }

                // Removal happens after the forEach, because removing entries while iterating the
                // same list would throw ConcurrentModificationException.
                markerTemp.forEach {
                    closestMarker.remove(it)
                }
                markerTemp.clear()

                routeToClosest(closest)
            } else {
                Toast.makeText(this, getString(R.string.not_covered_text), Toast.LENGTH_LONG).show()
                findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
            }
        } else{
            Toast.makeText(this, getString(R.string.not_covered_text), Toast.LENGTH_LONG).show()
            findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
        }
    }

    /**
     * Routes to one candidate. It drops entries without an antenna id, replaces the previous line,
     * and sets panelActive from the entry mapsManager.findIndexByDistance picks for the given key.
     * It then draws a straight line to that antenna and checks its coverage.
     */
    private fun routeToClosest(closest : String){
        clearClosestMarker()
        removePolyline()

        if(closestMarker.size > 0){
            val index = mapsManager.findIndexByDistance(closest, closestMarker)
            panelActive = closestMarker[index]["panelId"]!!
            val firstDistance = closestMarker[index]["distanceMarker"]!!

            val currLatLng = selectedLocation!!
            // The marker for panelActive must exist, because the !! on its position throws
            // otherwise.
            val latLng = LatLng(antennaMarker[panelActive]?.position!!.latitude, antennaMarker[panelActive]?.position!!.longitude)

            addDirection(currLatLng, latLng)

            // "panel-0" is the no-antenna key, so routing to it shows the not-covered toast
            // instead of loading coverage.
            if(panelActive != "panel-0"){
                clearCoverageMap()
                imageProcessingColor(panelActive, firstDistance, currLatLng, latLng)
            } else {
                removePolyline()
                Toast.makeText(this@MapsActivity, getString(R.string.not_covered_text), Toast.LENGTH_LONG).show()
                findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
            }
        }  else {
            Toast.makeText(this@MapsActivity, getString(R.string.not_covered_text), Toast.LENGTH_LONG).show()
            findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
        }
    }

    /**
     * Loads the coverage image for the chosen antenna, draws it at SHOW_TRANSPARENCY, then reads
     * its pixel color at the selected location. A black pixel is treated as not covered and the
     * route line is removed.
     */
    private fun imageProcessingColor(panelId: String, firstDistance: String, currLatLng: LatLng, latLng: LatLng) = launch(Dispatchers.Main) {
        val dataAntenna: AntennaData? = antennaDataCollection[panelId]
        if (dataAntenna == null){
            Toast.makeText(applicationContext, "Result not found!", Toast.LENGTH_LONG).show()
            findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
            return@launch
        }

        // Suspends on the view model for the coverage record named by the antenna's coverageId,
        // which must be numeric; null means the request failed.
        val coverageData: CoverageDetailResponse? = mapsViewModel.coverageDetail(dataAntenna.coverageId.toInt())
        if(coverageData == null) {
            Toast.makeText(applicationContext, "Failed to load Overlay Image. Please Try Again!", Toast.LENGTH_LONG).show()
            findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
            return@launch
        }

        if (coverageData.status == "ok"){
            val coverage: CoverageDetailData = coverageData.dataSource
            // The image path is built from Config.url plus the record's folder and file name, with
            // a .png extension.
            val overlayUrl: String = Config.url + "/assets/uploads/antenna/${coverage.folderName}/files/${coverage.name}.png"

            // The overlay spans south-west to north-east corners parsed from the record's string
            // bounds.
            val latLngBounds = LatLngBounds(
                LatLng(coverage.south.toDouble(), coverage.west.toDouble()),
                LatLng(coverage.north.toDouble(), coverage.east.toDouble())
            )

            // get() waits for the image before the overlay is built; a null bitmap ends the check
            // with a toast.
            val bitmap: Bitmap? = PicassoImageProcess().execute(overlayUrl).get()
            if (bitmap == null) {
                Toast.makeText(applicationContext, "Overlay Image is Not Exist. Please contact out Administrator!", Toast.LENGTH_LONG).show()
                findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
                return@launch
            }

            val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap)

            val groundOverlayOptions = GroundOverlayOptions()
                .image(bitmapDescriptor)
                .positionFromBounds(latLngBounds)
                .transparency(SHOW_TRANSPARENCY)
                .clickable(true)
            val overlay = mMap?.addGroundOverlay(groundOverlayOptions)

            // Both the bitmap and the overlay are stored under the coverage's own antenna id, so
            // the coverage button can flip this overlay through panelActive.
            imageCoverage.put("panel-${coverage.antennaId}", bitmap)
            antennaCoverage.put("panel-${coverage.antennaId}", overlay!!)

            //calculate angle and get pixel color
            var angle: Float = mapsManager.calculateAngle(currLatLng, latLng)
            // Brings a negative bearing into 0 to 360; for example, -45 becomes 315.
            if(angle < 0){
                angle += 360
            }

            val color = mapsManager.getBitmapColor(overlay, bitmap, currLatLng, point)

            // Any non-black pixel counts as covered, and that colour is also shown in the
            // indicator view.
            if (color != Color.BLACK) {
                findViewById<TextView>(R.id.antenna_info_value).text = dataAntenna.name
                findViewById<TextView>(R.id.antenna_distance_value).text = "${firstDistance}Km"
                // Rounds to three decimals; for example, 106.82745 × 1000 = 106827.45 rounds to
                // 106827, shown as 106.827.
                findViewById<TextView>(R.id.antenna_latitude_value).text = ((dataAntenna.latitude.toDouble() * 1000.0).roundToLong() / 1000.0).toString()
                findViewById<TextView>(R.id.antenna_longitude_value).text = ((dataAntenna.longitude.toDouble() * 1000.0).roundToLong() / 1000.0).toString()
                findViewById<TextView>(R.id.coverage_status_value).text = getText(R.string.on_covered_text)
                findViewById<View>(R.id.color_indicator).setBackgroundColor(color)
                antennaActiveId = dataAntenna.id
                bearingToNearest = angle
                // With sensors off, the compass turns once to the absolute bearing; with sensors
                // on, onSensorChanged keeps turning it relative to the device heading.
                if(sensorStatus == SensorUnitIndicator.SENSOR_OFF){
                    rotateToDegree(currentDegree, angle)
                }
            } else {
                Toast.makeText(applicationContext, getString(R.string.not_covered_text), Toast.LENGTH_LONG).show()
                removePolyline()
            }

            // The loading view hides 1000 ms later, after the compass animation has begun.
            Handler().postDelayed({ findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE }, 1000)
        } else {
            Toast.makeText(applicationContext, "Overlay Image is Not Exist. Please contact out Administrator!", Toast.LENGTH_LONG).show()
            findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
        }
    }

    /**
     * Samples the coverage image of one antenna at latLng. The overlay is added fully transparent
     * and not clickable, so it is used only to map the location to a pixel, and is removed again.
     * Returns Color.BLACK when the antenna has no coverage data or its image does not load.
     */
    private fun whatsColor(panelId: String, latLng: LatLng) : Int {
        // Coverage records are matched by panel key, so an antenna with no record counts as black,
        // meaning not covered.
        val dataCoverage: CoverageData? = coverageDataCollection[panelId]
        val color: Int

        if (dataCoverage != null){
            // Builds the same image path scheme as imageProcessingColor, but from the cached list
            // record instead of a detail request.
            val overlayUrl: String = Config.url + "/assets/uploads/antenna/${dataCoverage.folderName}/files/${dataCoverage.name}.png"
            val latLngBounds = LatLngBounds(
                LatLng(dataCoverage.south.toDouble(), dataCoverage.west.toDouble()),
                LatLng(dataCoverage.north.toDouble(), dataCoverage.east.toDouble())
            )

            val bitmap: Bitmap? = PicassoImageProcess().execute(overlayUrl).get()
            // A failed image load counts as not covered, and no overlay is added.
            if (bitmap == null) return Color.BLACK

            val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap)

            val groundOverlayOptions = GroundOverlayOptions()
                .image(bitmapDescriptor)
                .positionFromBounds(latLngBounds)
                .transparency(1.0f)
                .clickable(false)
            val overlay = mMap?.addGroundOverlay(groundOverlayOptions)

            // The temporary overlay lets getBitmapColor map latLng into the bitmap's pixel space;
            // it is removed straight after sampling.
            color = mapsManager.getBitmapColor(overlay!!, bitmap, latLng, point)
            overlay.remove()
        } else {
            color = Color.BLACK
        }

        return color
    }

    /**
     * Wraps each candidate map in a list item for the info window and the dialog.
     */
    private fun toClosestAntennaList(closestMarker: ArrayList<HashMap<String, String>>): List<ClosestAntennaItem>{
        return closestMarker.map {
            ClosestAntennaItem(it)
        }
    }

    /**
     * Fills the dialog list with the candidate antennas.
     */
    private fun initInfoWindowsRecycleView(closestAntenna: List<ClosestAntennaItem>, rv: RecyclerView,
                                           dialog: Dialog){
        val adapter = GroupAdapter<GroupieViewHolder>().apply {
            addAll(closestAntenna)
        }

        rv.layoutManager = LinearLayoutManager(this@MapsActivity)
        rv.adapter = adapter

        // Picking an antenna in the dialog reroutes to it and dismisses the dialog. The loading
        // view is cleared 1000 ms later.
        adapter.setOnItemClickListener { item, _ ->
            findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE
            clearClosestMarker()

            // Clicks on any other item type skip routing but still close the dialog.
            val antennaItem = item as? ClosestAntennaItem
            if (antennaItem != null) {
                val panelId = antennaItem.antennaData["panelId"]!!
                routeToClosest(panelId)
            }

            if(dialog.isShowing) dialog.dismiss()
            Handler().postDelayed({ findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE }, 1000)
        }
    }

    /**
     * Draws one straight segment from the selected point to the antenna, 5 px wide with square
     * caps in a fixed colour, and keeps it so it can be removed later.
     */
    private fun addDirection(origin: LatLng, destination: LatLng) {
        val line = PolylineOptions()
            .add(origin, destination)
            .startCap(SquareCap())
            .endCap(SquareCap())
            .width(5f)
            .jointType(JointType.ROUND)
            .color(Color.parseColor("#00A1FF"))

        currentPolyline = mMap?.addPolyline(line)!!
    }

    /**
     * Smooths whichever sensor reported, then, once both have reported and following is on,
     * computes the device heading and turns the compass by the bearing minus that heading. A new
     * rotation matrix array is allocated for each event.
     */
    override fun onSensorChanged(event: SensorEvent) {
        if(accelerometer != null && magnetometer != null){
            val rotation = FloatArray(9)
            if(event.sensor == accelerometer){
                lowPass(event.values, lastAccelerometer)
                lastAccelerometerSet = true
            }else if (event.sensor == magnetometer){
                lowPass(event.values, lastMagnetometer)
                lastMagnetometerSet = true
            }

            if(lastAccelerometerSet && lastMagnetometerSet && sensorStatus == SensorUnitIndicator.SENSOR_ON){
                // getRotationMatrix returns false when the readings cannot give an orientation,
                // for example in free fall, and that event is skipped.
                if (SensorManager.getRotationMatrix(rotation, null, lastAccelerometer, lastMagnetometer)) {
                    val orientation = FloatArray(3)
                    SensorManager.getOrientation(rotation, orientation)
                    //azimuth in degree
                    val azimuth : Float = ((Math.toDegrees(orientation[0].toDouble()) + 360) % 360).toFloat()
                    // Turning by the bearing relative to the heading keeps the image pointing at
                    // the antenna. With bearing 90 and heading 30 it turns to 60; with bearing 10
                    // and heading 350 it turns to -340.
                    val degree: Float = bearingToNearest - azimuth

                    // A bearing of exactly 0 is treated as no target yet, so the compass does not
                    // move.
                    if(bearingToNearest != 0f){
                        rotateToDegree(currentDegree, degree)
                    }
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    /**
     * Unregisters only when following was on. Listeners come back only through onResume.
     */
    private fun stopSensor(){
        if(sensorStatus == SensorUnitIndicator.SENSOR_ON){
            //stop the sensor and save the sensor status.
            sensorStatus = SensorUnitIndicator.SENSOR_OFF
            sensorManager.unregisterListener(this, accelerometer)
            sensorManager.unregisterListener(this, magnetometer)
        }
    }

    /**
     * Exponential smoothing with alpha 0.05 keeps 95% of the old value; from 0 with input 9.81 the
     * first step gives 0.4905. Since the arrays start at zero, about 45 samples pass before a
     * steady reading is 90% reached.
     */
    private fun lowPass(input: FloatArray, output: FloatArray) {
        val alpha = 0.05f
        for (i in input.indices) {
            output[i] = output[i] + alpha * (input[i] - output[i])
        }
    }

    /**
     * Rotates about the image centre over 1000 ms. fillAfter keeps the final angle after the
     * animation ends, and the stored end angle starts the next rotation.
     */
    private fun rotateToDegree(currDegree: Float, degree: Float){
        val rotate = RotateAnimation(currDegree, degree, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F)
        rotate.duration = 1000
        rotate.fillAfter = true
        navigatorView.startAnimation(rotate)
        currentDegree = degree
    }

    /**
     * Animates from the current angle back to 0 and records 0 as the current angle.
     */
    private fun rotateToDefault(currDegree: Float){
        val rotate = RotateAnimation(currDegree, 0f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F)
        rotate.duration = 1000
        rotate.fillAfter = true
        navigatorView.startAnimation(rotate)
        currentDegree = 0f
    }

    /**
     * The request code matches requestLocationPermission. Location updates and the first fix start
     * only once the permission is granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode){
            LOCATION_PERMISSION_REQUEST_CODE -> {
                if(grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    bindLocationManager()
                    mMap?.isMyLocationEnabled = true
                    getCurrentLocation()
                }else{
                    Toast.makeText(this, "Location permission not granted", Toast.LENGTH_LONG).show()
                }
            }
        }
        // The superclass still receives every result after the location request has been handled.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Checks only the fine location permission; both checks and the request use it alone.
     */
    private fun hasLocationPermission() = ContextCompat.checkSelfPermission(
        this,
        Manifest.permission.ACCESS_FINE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED

    private fun requestLocationPermission(){
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE)
    }

    /**
     * Builds the location manager with this activity, the fused client and locationCallback; the
     * instance is not kept in a field.
     */
    private fun bindLocationManager(){
        LifecycleBoundLocationManager(
            this,
            fusedLocationClient,
            locationCallback
        )
    }

    /**
     * Collapses the other three sheets, then flips the detail sheet. Opening it loads fresh
     * details for antennaActiveId each time, or collapses it again with a toast when no antenna
     * covers the point.
     */
    private fun toggleDetail(item: MenuItem){
        legendBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        channelBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        contentBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        if(detailBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED){
            detailBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            detailBottomSheet.state  = BottomSheetBehavior.STATE_EXPANDED
            if(antennaActiveId != "0"){
                detailBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
                getDetailAntenna(antennaActiveId.toInt())
                item.isCheckable = true
            }else{
                detailBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                Toast.makeText(this@MapsActivity, getString(R.string.not_covered_text), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Works like toggleDetail for the channel sheet, loading the channel list of the active
     * antenna on every open.
     */
    private fun toggleChannelList(item: MenuItem){
        detailBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        legendBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        contentBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        if(channelBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED){
            channelBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            channelBottomSheet.state  = BottomSheetBehavior.STATE_EXPANDED
            if(antennaActiveId != "0"){
                channelBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
                getChannelAntennaList(antennaActiveId.toInt())
                item.isCheckable = true
            }else{
                channelBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                Toast.makeText(this@MapsActivity, getString(R.string.not_covered_text), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The legend needs no data, so it opens whether or not an antenna is chosen.
     */
    private fun toggleLegend(item: MenuItem){
        detailBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        channelBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        contentBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        if(legendBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED){
            legendBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            legendBottomSheet.state  = BottomSheetBehavior.STATE_EXPANDED
            item.isCheckable = true
        }
    }

    /**
     * Works like toggleDetail for the content sheet, loading the area of service and its mux list
     * on every open.
     */
    private fun toggleMuxList(item: MenuItem){
        detailBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        legendBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        channelBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        if(contentBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED){
            contentBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            contentBottomSheet.state  = BottomSheetBehavior.STATE_EXPANDED
            if(antennaActiveId != "0"){
                contentBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
                getAreaOfService(antennaActiveId.toInt())
                item.isCheckable = true
            }else{
                contentBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                Toast.makeText(this@MapsActivity, getString(R.string.not_covered_text), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Collapses all four sheets first, then flips the drawer. The item is marked checkable only
     * when the drawer opens, and the navigation listener calls this without an item.
     */
    private fun toggleDrawer(item: MenuItem? = null){
        detailBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        legendBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        channelBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        contentBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED

        if(drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START)
        }else{
            drawerLayout.openDrawer(GravityCompat.START)
            if (item != null) {
                item.isCheckable = true
            }
        }
    }

    /**
     * Sets the starting layout: the legend is expanded, the other sheets are collapsed, and the
     * menu marks match those states when the items are set.
     */
    private fun resetLayoutUI(){
        detailBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        menuDetailId?.isCheckable = false

        legendBottomSheet.state  = BottomSheetBehavior.STATE_EXPANDED
        menuLegendId?.isCheckable = true

        channelBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        menuChannelId?.isCheckable = false

        contentBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
        menuContentId?.isCheckable = false
    }

    /**
     * Returns the detail labels and colour indicator to placeholders and stops sensor following.
     * It turns the compass back to 0, clears the chosen antenna and point, and removes the marker
     * and line.
     */
    private fun resetToDefaultValue(){
        findViewById<TextView>(R.id.antenna_info_value).text = "Nama Pemancar"
        findViewById<TextView>(R.id.antenna_distance_value).text = "0.0Km"
        findViewById<TextView>(R.id.antenna_latitude_value).text = "0.0"
        findViewById<TextView>(R.id.antenna_longitude_value).text = "0.0"
        findViewById<TextView>(R.id.coverage_status_value).text = getText(R.string.not_covered_text)
        findViewById<View>(R.id.color_indicator).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        stopSensor()
        rotateToDefault(currentDegree)
        panelActive = "panel-0"
        antennaActiveId= "0"
        selectedLocation = null
        currentMarker?.remove()
        currentPolyline?.remove()
        // Overlays stay on the map and are only hidden through DEFAULT_TRANSPARENCY; the coverage
        // button can show them again.
        for (entry: MutableMap.MutableEntry<String, GroundOverlay?> in antennaCoverage) {
            entry.value!!.transparency = DEFAULT_TRANSPARENCY
        }
    }

    private fun removePolyline(){
        currentPolyline?.remove()
    }

    /**
     * Drops candidate entries whose antennaId is missing or empty.
     */
    private fun clearClosestMarker() {
        if(closestMarker.size > 0) {
            val size = closestMarker.size
            for (i in 0..(size-1)) {
                val antennaId : String? = closestMarker[i]["antennaId"]
                if (antennaId == null || antennaId.isEmpty()) closestMarker.removeAt(i)
            }
        }
    }

    /**
     * Takes every antenna marker and coverage overlay off the map before clearing them, so a
     * reload starts with no leftovers. coverageDataCollection and imageCoverage are not cleared
     * here.
     */
    private fun clearAntennaMap() {
        for (entry: MutableMap.MutableEntry<String, Marker?> in antennaMarker) {
            entry.value!!.remove()
        }
        antennaMarker.clear()

        for (entry: MutableMap.MutableEntry<String, GroundOverlay?> in antennaCoverage) {
            entry.value!!.remove()
        }
        antennaCoverage.clear()
        antennaDataCollection.clear()
    }

    /**
     * Removes each drawn overlay from the map and empties both the overlay and bitmap maps.
     */
    private fun clearCoverageMap() {
        for (entry: MutableMap.MutableEntry<String, GroundOverlay?> in antennaCoverage) {
            entry.value!!.remove()
        }
        antennaCoverage.clear()
        imageCoverage.clear()
    }

    /**
     * Back collapses the first expanded sheet in the order channel, detail, legend, content, then
     * closes the drawer. Otherwise a second press within 2000 ms exits: a press 1500 ms after the
     * last one exits, while one 2500 ms later shows the toast again and restarts the timer.
     */
    override fun onBackPressed() {
        when {
            channelBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED -> {
                channelBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
            }
            detailBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED -> {
                detailBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
            }
            legendBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED -> {
                legendBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
            }
            contentBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED -> {
                contentBottomSheet.state  = BottomSheetBehavior.STATE_COLLAPSED
            }
            drawerLayout.isDrawerOpen(GravityCompat.START) -> {
                toggleDrawer()
            }
            else -> {
                if(backPressed + 2000 >= System.currentTimeMillis()){
                    super.onBackPressed()
                    return
                } else {
                    Toast.makeText(this, "Press once again to exit!", Toast.LENGTH_SHORT).show()
                }
                backPressed = System.currentTimeMillis()
            }
        }
    }

    /**
     * Disabling locks the drawer closed, so it cannot be swiped open; enabling unlocks it.
     */
    override fun setDrawerEnabled(enabled: Boolean) {
        val lockMode = if(enabled){
            DrawerLayout.LOCK_MODE_UNLOCKED
        }else{
            DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        }
        drawerLayout.setDrawerLockMode(lockMode)
    }
}
