/*
 * Shows an osmdroid map of antenna sites, finds the site nearest the user's position or a
 * long-pressed point, and draws a straight route line and a rotating compass needle toward it.
 * Startup runs initialMap, then the location lookup, then bindMarkerAntenna, whose observer fills
 * recAntennaData with one marker overlay per antenna and calls getCloseRoute. Later picks go
 * through resetMarker or resetMux, which first clear overlays by position. Many methods share
 * selectedLocation, recAntennaData, recAntennaDataSelected and the distance list, whose indices
 * must stay aligned. Sliding panels show the legend, mux, channel, detail and search views, and a
 * one-second handler loop runs a countdown in the drawer.
 */
package com.vallaria.ppi.ui.maps

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.vallaria.ppi.BuildConfig
import com.vallaria.ppi.R
import com.vallaria.ppi.base.Config
import com.vallaria.ppi.base.ScopeActivity
import com.vallaria.ppi.data.db.entity.antenna.AntennaData
import com.vallaria.ppi.data.db.entity.channel.ChannelData
import com.vallaria.ppi.data.db.entity.coverage.CoverageData
import com.vallaria.ppi.data.db.entity.coverage.CoverageDetailData
import com.vallaria.ppi.data.db.entity.coverage.ServiceCoord
import com.vallaria.ppi.data.db.entity.coverage.ServiceData
import com.vallaria.ppi.data.network.response.mux.MuxList
import com.vallaria.ppi.ui.adapter.SearchModel
import com.vallaria.ppi.internal.Preferences
import com.vallaria.ppi.internal.SensorUnitIndicator
import com.vallaria.ppi.ui.channel.ChannelItem
import com.vallaria.ppi.ui.channel.MuxItem
import com.vallaria.ppi.ui.contact.ContactActivity
import com.vallaria.ppi.ui.faq.FaqActivity
import com.vallaria.ppi.ui.guide.GuideActivity
import com.vallaria.ppi.ui.information.InformationActivity
import com.vallaria.ppi.utilities.ErrorHandle
import com.vallaria.ppi.utilities.GPSTracker
import com.vallaria.ppi.utilities.LifecycleBoundLocationManager
import com.vallaria.ppi.utilities.MapsManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.navigation.NavigationView
import com.bumptech.glide.Glide
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder

import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.Collections
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_maps.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance
import org.osmdroid.api.IMapController
import org.osmdroid.bonuspack.location.GeocoderNominatim
import org.osmdroid.config.Configuration
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.GroundOverlay
import org.osmdroid.views.overlay.ItemizedIconOverlay
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Overlay
import org.osmdroid.views.overlay.OverlayItem
import org.osmdroid.views.overlay.Polyline

import java.io.IOException
import kotlin.math.roundToLong

/**
 * Acts as its own SensorEventListener for the compass. The two `by instance()` properties are
 * resolved lazily from Kodein on first use, so they need the kodein container of the surrounding
 * context.
 */
class MapsOsmActivity : ScopeActivity(), KodeinAware, SensorEventListener {
    /**
     * Takes the nearest Kodein container up the context chain, which is what the injected
     * properties below are read from.
     */
    override val kodein by closestKodein()

    private val mapsViewModelFactory: MapsViewModelFactory by instance()
    private val fusedLocationClient: FusedLocationProviderClient by instance()
    /**
     * Assigned in onCreate, before any coroutine in this class awaits its deferred properties.
     */
    lateinit var mapsViewModel: MapsViewModel

    /**
     * Set in initialMap, so every method that touches the map must run after onCreate has reached
     * that call.
     */
    lateinit var map: MapView
    private var drawerLayout: DrawerLayout? = null
    private var navigatorView: ImageView? = null
    private var menuDrawerId: MenuItem? = null
    /**
     * Holds only the latest polyline added by drawDirection or drawBorder. clearMap removes this
     * single reference, so an earlier line is not tracked once it has been replaced.
     */
    private var lineOverlay: Overlay? = null
    private var line: Polyline? = null
    /**
     * Both marker drawables are scaled copies made once in initialMap and then shared by every
     * overlay item.
     */
    private var markerLoc: Drawable? = null
    private var markerAnt: Drawable? = null
    /**
     * Written both by the one-shot fused lookup and by locationCallback. Only the one-shot path
     * also updates selectedLocation.
     */
    private var lastLocation: Location? = null
    var bitmapOverlay: Bitmap? = null
    private lateinit var sensorManager: SensorManager
    private var accelerometer: Sensor? = null
    private var magnetometer: Sensor? = null
    /**
     * Start angle for the next compass animation. rotateToDegree sets it to the target angle and
     * rotateToDefault sets it to 0.
     */
    private var currentDegree = 0f
    /**
     * Bearing in degrees (0 to 360) from selectedLocation to the chosen antenna. The value 0 makes
     * onSensorChanged skip rotation.
     */
    private var bearingToNearest = 0f
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so the countdown updates views safely.
     */
    private val handler = Handler()
    /**
     * The opacity seek bar in setOverlay changes whatever this holds. While it is null, seek bar
     * moves change nothing on the map.
     */
    var myGroundOverlay: GroundOverlay? = null
    var markerOverlay: Overlay? = null
    /**
     * Filled by getMuxList and read with !! in getDetailMux, so the detail dialog needs a mux list
     * to have loaded first.
     */
    private var listMuxArea: List<MuxItem>? = null
    private val valZoom = 1.0
    /**
     * addMarker applies this zoom every time it adds a location pin, and the zoom buttons then
     * step from it.
     */
    private val DEFAULT_ZOOM = 11.5
    /**
     * Only toMarkerAntenna appends to this list. Its index order is the index order of distance,
     * which lets indexOf(min) pick an antenna.
     */
    var recAntennaData: MutableList<AntennaData> = ArrayList()
    var coverageAnt = false
    var coverageItem: CoverageDetailData? = null
    /**
     * Stays false until the first clearMap. It tells clearMap which pattern of positional removal
     * to use.
     */
    private var firstMarker = false
    private val antennaDataCollection = HashMap<String, AntennaData>()
    /**
     * Keys are "panel-" followed by the antenna id, so a later entry with the same id replaces the
     * earlier one.
     */
    private val coverageDataCollection = HashMap<String, CoverageData>()
    private val antennaMarker = HashMap<String, Marker>()
    private val antennaCoverage = HashMap<String, GroundOverlay>()
    /**
     * The antenna the route currently points to. getCloseRoute, resetMarker and resetMux set it.
     * The channel list, the mux detail and the contact menu item read it.
     */
    var recAntennaDataSelected: AntennaData? = null
    /**
     * Reference point for every distance, angle and address lookup. Many reads use !!, so it must
     * be set by the location lookup or a long press first.
     */
    var selectedLocation: LatLng? = null
    /**
     * Passed to LifecycleBoundLocationManager once permission is granted. It only updates
     * lastLocation, so route and markers are not redrawn when it fires.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)
            val location = locationResult.lastLocation!!
            lastLocation = location
        }
    }
    var mapController: IMapController? = null
    val mapsManager = MapsManager(this)
    /**
     * Parallel to recAntennaData and refilled from scratch before each nearest-antenna search, so
     * index i is always the distance to antenna i.
     */
    private var distance: ArrayList<Double> = ArrayList()
    /**
     * Toggled by the area switch set up in initialMylocation.
     */
    private var showBorder = true
    /**
     * Receives the coordinates of every service area in order, as one flat list. Nothing in this
     * class clears it.
     */
    private var points = ArrayList<GeoPoint>()
    /**
     * Replaced by the area service id of each antenna detail that is loaded.
     */
    private var areaServiceId = "0"
    /**
     * Set ON only by the position button and OFF in onPause. The compass turns with the phone only
     * while it is ON.
     */
    private var sensorStatus = SensorUnitIndicator.SENSOR_OFF
    /**
     * Low-pass filtered sensor vectors. Both start at zero, and the two flags below record that at
     * least one reading of each kind has arrived.
     */
    private var lastAccelerometer = FloatArray(3)
    private var lastMagnetometer = FloatArray(3)
    private var lastAccelerometerSet = false
    private var lastMagnetometerSet = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // permitAll turns off the thread-policy checks, so blocking work on the main thread, such
        // as the HTTP reads in drawableFromUrl and bitmapFromURL, is not flagged.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        //inflate and create the map
        setContentView(R.layout.activity_maps)
        //set a user agent to prevent getting banned from the osm servers
        Configuration.getInstance().load(
            this,
            PreferenceManager.getDefaultSharedPreferences(this)
        )
        Configuration.getInstance().userAgentValue = "com.vallaria.ppi"
        // ViewModelProviders.of gives back the same view model across configuration changes of
        // this activity, and the factory supplies its dependencies.
        mapsViewModel =
            ViewModelProviders.of(this, mapsViewModelFactory).get(MapsViewModel::class.java)
        //countdown timer
        handler.post(object : Runnable {
            override fun run() {
                // Ticks every 1000 ms. Nothing in onPause removes the runnable, so the countdown
                // goes on while the activity is in the background until endEvent stops it.
                handler.postDelayed(this, 1000)
                updateTime()
            }
        })
        materialSearchBarActionUI()
        // Must come before any menu tap, because toggleDrawer dereferences drawerLayout with !!.
        navMenuActionUi()
        initialMap()
        // getDefaultSensor returns null when the device lacks that sensor. In that case onResume
        // registers nothing and the compass only moves through route updates.
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        splashAppName.text = "PPI V${BuildConfig.VERSION_NAME}"
        // Each close button only hides its own panel. Any loaded data and map overlays stay as
        // they are.
        ivCloseInfoMux.setOnClickListener {
            llDialog.slideDown()
        }
        ivCloseLegend.setOnClickListener {
            llLegend.slideDown()
        }
        ivCloseMux.setOnClickListener {
            llMux.slideDown()
        }
        ivCloseChannel.setOnClickListener {
            llChannel.slideDown()
        }
        ivCloseDetail.setOnClickListener {
            llDetail.slideDown()
        }

    }

    /**
     * Wires the top bar: the menu opens or closes the drawer, and the zoom buttons step the zoom
     * by valZoom.
     */
    private fun materialSearchBarActionUI() {
        ivMenu.setOnClickListener()
        {
            toggleDrawer(null)
        }
        ivZoomIn.setOnClickListener()
        {
            setZoomMap(true)
        }
        ivZoomOut.setOnClickListener()
        {
            setZoomMap(false)
        }
    }

    /**
     * Closes the drawer if it is open, otherwise opens it. Every call in this class passes null
     * for item.
     */
    private fun toggleDrawer(item: MenuItem?) {
        if (drawerLayout!!.isDrawerOpen(Gravity.START)) {
            drawerLayout!!.closeDrawer(Gravity.START)
        } else {
            drawerLayout!!.openDrawer(Gravity.START)
            item?.isCheckable = true
        }

    }

    /**
     * Builds the map with MAPNIK tiles and pinch zoom, scales the marker icons, starts the
     * location lookup and installs the long-press receiver. clearMap later removes overlays by
     * position, so the order of the overlays added here and by the location flow matters.
     */
    fun initialMap() {
        //the map
        map = findViewById(R.id.map)!!
        map.setTileSource(TileSourceFactory.MAPNIK);
        map.setBuiltInZoomControls(false)
        //might require this
        map.setMultiTouchControls(true);
        // Starting view at zoom 6 around a fixed point, shown until addMarker recenters on a
        // location at DEFAULT_ZOOM.
        val startPoint = GeoPoint(1.068237, 114.233536);
        mapController = map.getController()
        mapController?.setZoom(6);
        mapController?.setCenter(startPoint)
        // The cast requires these resources to be bitmap drawables, otherwise a ClassCastException
        // is thrown.
        val drawableAnt = resources.getDrawable(R.drawable.marker_ant)
        var bitmapAnt = (drawableAnt as BitmapDrawable).bitmap
        // Scales to 30 x 30 px with nearest-neighbour sampling, because filter is false. The
        // location pin below uses 23 x 30 px.
        val bitmapResized = Bitmap.createScaledBitmap(bitmapAnt, 30, 30, false)
        markerAnt = BitmapDrawable(resources, bitmapResized)
        val drawableLoc = resources.getDrawable(R.drawable.marker_loc)
        var bitmapLoc = (drawableLoc as BitmapDrawable).bitmap
        val bitmapResizedLoc = Bitmap.createScaledBitmap(bitmapLoc, 23, 30, false)
        markerLoc = BitmapDrawable(resources, bitmapResizedLoc)
        initialMylocation(false)
        // Each tap on the search field installs a new back-button listener, which replaces the
        // previous one, and then opens the search panel.
        etSearchPlace.setOnClickListener {
            llSearchTop.visibility = View.GONE
            ivBack.setOnClickListener {
                llSearchTop.visibility = View.VISIBLE
                llSearch.slideDown()
                llDialog.slideUp()
            }
            getListSearch()
        }
        var mReceive: MapEventsReceiver = object : MapEventsReceiver {
            // Returning false lets single taps pass on to the marker overlays.
            override fun singleTapConfirmedHelper(p: GeoPoint): Boolean {
                return false
            }

            // Returning false leaves the long press unconsumed. Before the antennas have loaded
            // there is nothing to route to, so the press is ignored.
            override fun longPressHelper(p: GeoPoint): Boolean {
                if (recAntennaData.isEmpty()) return false
                // selectedLocation must be updated before addMarker, because addMarker's location
                // branch looks up the address of selectedLocation, not of the point it is given.
                selectedLocation = LatLng(p.getLatitude(), p.getLongitude())
                resetMarker(selectedLocation, 0.5f, false)
                addMarker(p, false, null)
                return false
            }
        }

        // Wraps the receiver in an overlay so the map passes taps and long presses to it.
        val overlayEvents = MapEventsOverlay(mReceive)

        map.getOverlays().add(overlayEvents);

        // Reloads with reload = true, so resetMarker rebuilds the route from the fresh position
        // instead of loading the antennas again.
        ivBtnPosition.setOnClickListener()
        {
            // As with the long press, there is no route to draw before the antennas have loaded.
            if (recAntennaData.isEmpty()) return@setOnClickListener
            sensorStatus = SensorUnitIndicator.SENSOR_ON
            initialMylocation(true)
        }
    }

    /**
     * Checks permission, then GPSTracker, then reads the fused last location. A null fix retries
     * by calling this method again at once. A valid fix sets selectedLocation, starts the antenna
     * load or a reset, drops the location pin and enables the legend, mux and channel buttons.
     */
    private fun initialMylocation(reload: Boolean) {
        if (hasLocationPermission()) {
            val gpsTracker = GPSTracker(this)
            gpsTracker.getLocation()

            if (!gpsTracker.canGetLocation)
                gpsTracker.showSettingsAlert()
            else
                fusedLocationClient.lastLocation.addOnSuccessListener(this) { location ->
                    if (location != null) {
                        lastLocation = location
                        val latitude = lastLocation?.latitude
                        val longitude = lastLocation?.longitude
                        selectedLocation = LatLng(latitude!!, longitude!!)
                        Log.d("selectedLocation A", selectedLocation.toString())
                        // Same coordinates as selectedLocation, as an osmdroid point for the pin.
                        val newPosition = GeoPoint(
                            selectedLocation!!.latitude,
                            selectedLocation!!.longitude
                        )
                        // With reload false the pin is added at once, while the antenna markers
                        // and the route arrive later through the LiveData observer.
                        if (!reload)
                            bindMarkerAntenna()
                        else
                            resetMarker(selectedLocation, 0.5f, false)
                        addMarker(newPosition, false, null)
                        ivLegend.setOnClickListener()
                        {
                            getLegend()
                        }
                        ivBtnMux.setOnClickListener()
                        {
                            getListMux()
                        }
                        ivBtnChannel.setOnClickListener()
                        {
                            getListChannel()
                        }
                    } else {
                        Log.d("LOC", "Location Unknown")
                        initialMylocation(false)
                    }
                }
            // Registered again on each call with a location, replacing the earlier listener. A
            // non-null tag swallows exactly one change and is then cleared.
            swArea.setOnCheckedChangeListener { _, isChecked ->
                if (swArea.tag != null) {
                    //cancel the call
                    swArea.tag = null
                    return@setOnCheckedChangeListener
                }
                if (!isChecked) {
                    tvSwArea.text = "Off"
                    showBorder = false
                    Toast.makeText(applicationContext, "Batas area tidak ditampilkan", Toast.LENGTH_SHORT).show()
                } else {
                    tvSwArea.text = "On"
                    showBorder = true
                    Toast.makeText(applicationContext, "Batas area ditampilkan", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            // the location is loaded once the permission is granted
            requestLocationPermission()
        }
    }

    /**
     * Request code 1 restarts the location flow as on first start, including the antenna load.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                initialMylocation(false)
            }
        }
    }

    //region ServiceArea
    private fun bindServiceAntenna() = launch(Dispatchers.Main) {
        val data = mapsViewModel.servis.await()
        data?.observe(this@MapsOsmActivity, Observer {
            if (it == null) return@Observer
            when (it.status) {
                "ok" -> toServiceData(it.data)
                "error" -> {

                }
            }
        })
    }

    /**
     * map is used only for its side effect here. Each service's coordinate list goes to
     * toServiceAntenna in order.
     */
    private fun toServiceData(data: List<ServiceData>) {
        data.map {
            toServiceAntenna(it.coor)
        }
    }

    /**
     * Turns each coordinate into a GeoPoint and appends it to points, keeping the order of the
     * list.
     */
    private fun toServiceAntenna(data: List<ServiceCoord>) {
        data.map {
            var location = GeoPoint(it.lat.toDouble(), it.lng.toDouble())
            points.add(location)
        }
    }
    // endregion ServiceArea

    //region AntennaList
    private fun bindMarkerAntenna() = launch(Dispatchers.Main) {
        distance.clear()
        try {
            val data = mapsViewModel.antenna.await()
            data?.observe(this@MapsOsmActivity, Observer {
                Log.d("observe", it.status)
                if (it == null) return@Observer
                when (it.status) {
                    "ok" -> {
                        // Markers and recAntennaData have to be filled before getCloseRoute runs
                        // below, because it searches that list.
                        toMarkerAntenna(it.dataSource)
                        toDataListCoverage(it.coverageSource)
                    }
                    "error" -> {

                    }
                }
                // This runs for every status. An "error" status or an empty list leaves
                // recAntennaData without antennas, and then there is no route to draw.
                group_loading.visibility = View.GONE
                if (recAntennaData.isNotEmpty()) getCloseRoute()
            })
        } catch (e: Exception) {
            e.message?.let {
                ErrorHandle.showWarningDialog(this@MapsOsmActivity, it)
            }
        }
    }

    /**
     * Each antenna gets its own ItemizedIconOverlay through addMarker, and each is also appended
     * to recAntennaData in the same order.
     */
    private fun toMarkerAntenna(data: List<AntennaData>) {
        data.map {
            recAntennaData.add(it)
            var location = GeoPoint(it.latitude.toDouble(), it.longitude.toDouble())
            addMarker(location, true, it)
        }
    }
    // endregion AntennaList

    //region ChannelAntennaList
    private fun getChannelAntennaList(antennaId: Int) = launch(Dispatchers.Main) {
        // Get channel
        try {
            val data = mapsViewModel.channelAntennaList(antennaId)
            data?.observe(this@MapsOsmActivity, Observer {
                if (it == null) return@Observer
                recAntennaDataSelected?.let { it1 ->
                    transmitterValue.text = "Wilayah Layanan " + it1.areaService
                }
                // With no selected antenna, the channel argument is the text "null", because
                // toString on a null value gives that string.
                it.dataSource?.let { it1 ->
                    initChannelRecycleView(
                        toChannelList(
                            it1,
                                recAntennaDataSelected?.channel.toString()
                        )
                    )
                    antenna_info_total.text = "(" + it1.size + ")"
                }
                group_loading.visibility = View.GONE
            })
        } catch (e: Exception) {
            e.message?.let {
                ErrorHandle.showWarningDialog(this@MapsOsmActivity, it)
            }
        }
    }

    /**
     * Builds a fresh adapter on every call. A null list leaves the recycler view as it was.
     */
    private fun initChannelRecycleView(channelItem: List<ChannelItem>?) {
        channelItem?.let { listData ->
            val groupAdapter = GroupAdapter<GroupieViewHolder>().apply {
                addAll(listData)
            }
            channelRecyclerView.apply {
                layoutManager = LinearLayoutManager(this@MapsOsmActivity)
                adapter = groupAdapter
            }
        }
    }

    /**
     * Wraps each channel in a ChannelItem, and every item is given the same channel string.
     */
    private fun toChannelList(data: List<ChannelData>, channel: String): List<ChannelItem> {
        return data.map {
            ChannelItem(it, channel, this@MapsOsmActivity)
        }
    }
    // endregion ChannelAntennaList

    //region summaryCoverage
    fun getCloseRoute() {
        for (i in 0 until recAntennaData.size) {
            val calculatedDistance = mapsManager.calculateDistance(
                selectedLocation!!,
                LatLng(
                    recAntennaData[i].latitude.toDouble(),
                    recAntennaData[i].longitude.toDouble()
                )
            )
            distance.add(calculatedDistance)
        }

        // Collections.min throws on an empty list, which is why the callers check that
        // recAntennaData is not empty first.
        val indexOfMinimum = distance.indexOf(Collections.min(distance))
        Log.d("indexOfMinimum", indexOfMinimum.toString())
        val P1 = GeoPoint(
            selectedLocation!!.latitude,
            selectedLocation!!.longitude
        )
        val P2 = GeoPoint(
            recAntennaData[indexOfMinimum].latitude.toDouble(),
            recAntennaData[indexOfMinimum].longitude.toDouble()
        )
        drawDirection(P1, P2)
        // launch on Dispatchers.Main from the main thread queues the coroutine body, so it runs
        // after recAntennaDataSelected is assigned on the next line.
        coverageArea(indexOfMinimum, 0.5f, false)
        recAntennaDataSelected = recAntennaData[indexOfMinimum]
    }
    // endregion summaryCoverage

    //region Coverage
    private fun toDataListCoverage(data: List<CoverageData>) {
        data.map {
            coverageDataCollection.put("panel-" + it.antennaId, it)
        }
    }
    //endregion Coverage

    private fun getListSearch() {
        llLegend.slideDown()
        llDialog.slideDown()
        llDetail.slideDown()
        llMux.slideDown()
        llChannel.slideDown()
        llSearch.slideUp()
        etSearchPlaceDialog.addTextChangedListener(filterTextWatcher)
    }

    /**
     * Drops a location pin at the chosen point, closes the search panel and clears the query. It
     * also installs a focus listener that hides the keyboard when the field loses focus.
     */
    fun goToPlace(point: GeoPoint) {
        addMarker(point, false, null)
        llSearchTop.visibility = View.VISIBLE
        llSearch.slideDown()
        etSearchPlaceDialog.text.clear()
        etSearchPlaceDialog.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    hideKeyboard(v!!)
                }
            }
        })
    }

    /**
     * Shows or hides the results list depending on whether the text is empty. From three
     * characters on it arms the keyboard's search action: "ab" only shows the list, while "abc"
     * lets the search key start a Nominatim lookup.
     */
    private val filterTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        override fun afterTextChanged(s: Editable) {
            if (s.toString() != "") {
                places_recycler_view.layoutManager =
                    LinearLayoutManager(this@MapsOsmActivity, LinearLayoutManager.VERTICAL, false)
                if (places_recycler_view.visibility == View.GONE) {
                    places_recycler_view.visibility = View.VISIBLE
                }
                if (s.toString().length > 2) {
                    // A new list is made for each text change and passed to searchPlaces, so
                    // results from one search are not mixed with an earlier one.
                    val titles: ArrayList<SearchModel> = ArrayList<SearchModel>()
                    places_recycler_view.removeAllViews()
                    titles.clear()
                    etSearchPlaceDialog.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                        // search the places when the keyboard's search action is pressed
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            group_loading.visibility = View.VISIBLE
                            llInfo.visibility = View.VISIBLE
                            // Uses the same user agent string that onCreate gives the tile
                            // configuration.
                            val geocoder = GeocoderNominatim("com.vallaria.ppi")
                            geocoder.setOptions(false)
                            // The returned Deferred is not kept or awaited here.
                            async {
                                searchPlaces(
                                    geocoder,
                                    this@MapsOsmActivity,
                                    titles
                                )
                            }
                            // Returning true consumes the search action. Any other action returns
                            // false and gets the default handling.
                            return@OnEditorActionListener true
                        }
                        false
                    })
                }
            } else {
                if (places_recycler_view.visibility == View.VISIBLE) {
                    places_recycler_view.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the view.
     */
    fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    //endregion Search

    //region detailAnt
    fun resetMarker(position: LatLng?, opacity: Float, coverage: Boolean) {
        clearMap()
        distance.clear()
        for (i in 0 until recAntennaData.size) {
            val calculatedDistance = mapsManager.calculateDistance(
                position!!,
                LatLng(
                    recAntennaData[i].latitude.toDouble(),
                    recAntennaData[i].longitude.toDouble()
                )
            )
            distance.add(calculatedDistance)
        }
        val indexOfMinimum = distance.indexOf(Collections.min(distance))
        val P1 = GeoPoint(position!!.latitude, position.longitude)
        val P2 = GeoPoint(
            recAntennaData[indexOfMinimum].latitude.toDouble(),
            recAntennaData[indexOfMinimum].longitude.toDouble()
        )
        recAntennaDataSelected = recAntennaData[indexOfMinimum]
        drawDirection(P1, P2)
        coverageArea(indexOfMinimum, opacity, coverage)
    }

    /**
     * Selects the antenna whose id equals antId. If several match, the last one wins. If none
     * matches, P2 stays null and the !! throws. After clearing the map it adds the location pin
     * again, since clearMap removed it.
     */
    private fun resetMux(antId: String) {
        clearMap()
        distance.clear()
        var indexOfMinimum = 0
        var P2: GeoPoint? = null
        for (i in 0 until recAntennaData.size) {
            if (antId == recAntennaData[i].id) {
                indexOfMinimum = i
                P2 = GeoPoint(
                    recAntennaData[i].latitude.toDouble(),
                    recAntennaData[i].longitude.toDouble()
                )
                recAntennaDataSelected = recAntennaData[i]
            }
        }
        // The route always starts at selectedLocation, not at the antenna's original nearest
        // point.
        val P1 = GeoPoint(selectedLocation!!.latitude, selectedLocation!!.longitude)
        drawDirection(P1, P2!!)
        addMarker(P1, false, null)
        coverageArea(indexOfMinimum, 0.5f, false)
    }

    /**
     * Adds a two-point, 3 px blue polyline and keeps it in lineOverlay for clearMap. The bearing
     * is measured from selectedLocation, and a negative angle is moved into 0 to 360: an angle of
     * -30 becomes 330. The compass then animates to it.
     */
    fun drawDirection(start: GeoPoint, end: GeoPoint) {
        val geoPoints: ArrayList<GeoPoint> = ArrayList<GeoPoint>()
        geoPoints.add(start);
        geoPoints.add(end);
        line = Polyline()
        line!!.setPoints(geoPoints);
        line!!.width = 3f;
        line!!.color = resources.getColor(R.color.sp_color_blue);
        lineOverlay = line
        map.overlayManager.add(lineOverlay)
        val angle = mapsManager.calculateAngle(
            selectedLocation!!,
            LatLng(
                end.latitude,
                end.longitude
            )
        )
        val bearing: Float = if (angle < 0.0f) {
            360 + angle
        } else {
            angle
        }
        // Stored for the compass updates in onSensorChanged.
        bearingToNearest = bearing
        rotateToDegree(currentDegree, bearing)
    }

    /**
     * Adds a single-point black dashed polyline (10 px on, 20 px off) and stores it in
     * lineOverlay, so a later clearMap removes this border and not the route line.
     */
    fun drawBorder(point: GeoPoint) {
        val geoPoints: ArrayList<GeoPoint> = ArrayList<GeoPoint>()
        geoPoints.add(point);
        val polygon = Polyline();
        polygon.setPoints(geoPoints);
        polygon.width = 9f;
        polygon.color = resources.getColor(R.color.black);
        val paint = polygon.getPaint()
        paint!!.setPathEffect(DashPathEffect(floatArrayOf(10F, 20F), 0F))
        lineOverlay = polygon
        map.overlayManager.add(lineOverlay)
    }

    /**
     * Calls the package-level function of the same name on the main dispatcher, passing the
     * activity and the arguments in its own order.
     */
    private fun coverageArea(i: Int, opAlpha: Float, coverage: Boolean) = launch(Dispatchers.Main) {
        com.vallaria.ppi.ui.maps.coverageArea(this@MapsOsmActivity, coverage, opAlpha, i)
    }

    /**
     * Shows only the legend panel, and attaches the opacity seek bar each time the legend opens.
     */
    private fun getLegend() {
        llLegend.slideUp()
        llDialog.slideDown()
        llDetail.slideDown()
        llMux.slideDown()
        llChannel.slideDown()
        llSearchTop.visibility = View.VISIBLE
        llSearch.slideDown()
        setOverlay()
    }
    //endregion detailAnt

    //region mux
    private fun getListMux() {
        llLegend.slideDown()
        llDialog.slideDown()
        llDetail.slideDown()
        llMux.slideUp()
        llChannel.slideDown()
        llSearchTop.visibility = View.VISIBLE
        llSearch.slideDown()
    }

    private fun getListChannel() {
        // Shown before the request starts; the observer in getChannelAntennaList hides it again.
        group_loading.visibility = View.VISIBLE
        // This requires a selected antenna whose id parses as an Int; otherwise the !! or toInt
        // throws.
        getChannelAntennaList(recAntennaDataSelected?.id!!.toInt())
        llLegend.slideDown()
        llDialog.slideDown()
        llDetail.slideDown()
        llMux.slideDown()
        llChannel.slideUp()
        llSearchTop.visibility = View.VISIBLE
        llSearch.slideDown()
    }

    /**
     * Loads the muxes of one area and builds two separate MuxItem lists from the same data: one
     * kept in listMuxArea for getDetailMux and one shown in the area list. Each item receives the
     * total count. The detail dialog then opens.
     */
    fun getMuxList(areaId: Int) = launch(Dispatchers.Main) {
        group_loading.visibility = View.VISIBLE
        try {
            val data = mapsViewModel.muxList(areaId)
            data?.observe(this@MapsOsmActivity, Observer {
                if (it == null) return@Observer
                var muxList: List<MuxItem>? = null
                it.dataSource?.let { it1 ->
                    muxList = toMuxList(it1, it1.size)
                }
                listMuxArea = muxList
                var areaList: List<MuxItem>? = null
                it.dataSource?.let { it1 ->
                    areaList = toMuxList(it1, it1.size)
                }
                initAreaRecycleView(areaList)
                group_loading.visibility = View.GONE
                getDetailMux()
            })
        } catch (e: Exception) {
            e.message?.let {
                ErrorHandle.showWarningDialog(this@MapsOsmActivity, it)
            }
        }
    }

    private fun initAreaRecycleView(areaItem: List<MuxItem>?) {
        areaItem?.let { listData ->
            val groupAdapter = GroupAdapter<GroupieViewHolder>().apply {
                addAll(listData)
            }
            areaRecyclerView.apply {
                layoutManager = LinearLayoutManager(this@MapsOsmActivity)
                adapter = groupAdapter
            }
            // A tap reroutes to the tapped mux's antenna. The loading indicator is hidden after a
            // fixed 1000 ms, whatever the routing took.
            groupAdapter.setOnItemClickListener { item, view ->
                group_loading.visibility = View.VISIBLE
                val muxOptionData = (item as? MuxItem)
                muxOptionData?.let {
                    Log.d("closest A", it.muxList.name + "|" + it.muxList.antennaId)
                    resetMux(it.muxList.antennaId)
                }
                Handler().postDelayed({
                    group_loading.visibility = View.GONE
                }, 1000L)
            }
        }
    }

    /**
     * Wraps each mux entry in a MuxItem, each given the same size value.
     */
    private fun toMuxList(data: List<MuxList>, size: Int): List<MuxItem> {
        return data.map {
            MuxItem(it, size, this@MapsOsmActivity)
        }
    }
    // endregion mux
    private fun getDetailMux(){
        llLegend.slideDown()
        llDetail.slideDown()
        llDialog.slideUp()
        llMux.slideDown()
        llChannel.slideDown()
        llSearchTop.visibility = View.VISIBLE
        llSearch.slideDown()
        val antId: Int? = recAntennaDataSelected?.id?.toInt()
        for (item in listMuxArea!!){
            if(antId.toString() == item.muxList.antennaId){
                // the logo is a path relative to the server, as MainActivity loads it
                Glide.with(this).load(Config.url + "/" + item.muxList.logo).into(ivLogoDialog)
                tvMuxNameDialog.text = item.muxList.name
                tvFreqDialog.text = "${item.muxList.channel}/${item.muxList.frequency}"
            }
        }
        // The detail button needs a non-null antId, which needs a selected antenna.
        btnDetailMux.setOnClickListener()
        {
            llLegend.slideDown()
            llDialog.slideDown()
            llDetail.slideUp()
            llMux.slideDown()
            llChannel.slideDown()
            llSearch.slideDown()
            llSearchTop.visibility = View.VISIBLE
            getDetailAntennaMux(antId!!)
        }
    }

    /**
     * Fills the detail panel from the antenna detail response and records its areaServiceId. The
     * range is the distance from selectedLocation to the selected antenna. Coordinates are rounded
     * to three decimals: 1.23456 × 1000 = 1234.56, which rounds to 1235 and gives 1.235.
     */
    private fun getDetailAntennaMux(index: Int) = launch(Dispatchers.Main) {
        val data = mapsViewModel.antennaDetail(index)
        data?.observe(this@MapsOsmActivity, Observer {
            if (it == null) return@Observer
            val datas = it.dataDetailSource
            tvLocNameDetail.text = "Wilayah Layanan " + datas.areaService
            tvMuxOptName.text = datas.mux
            tvServiceName.text = datas.service
            tvHeightValue.text = datas.height.toString() + "m"
            tvCfValue.text = datas.channel + "/" + datas.frequency + "MHz"
            tvPowerValue.text = datas.power.toString() + "kW"
            tvModValue.text = datas.modulasi
            tvFecValue.text = datas.fecCodeRate
            tvFftValue.text = datas.fftSize
            tvGuardValue.text = datas.guardInternal
            tvLatestValue.text = datas.dateModified
            areaServiceId = datas.areaServiceId
            tvMuxNameDetail.text = recAntennaDataSelected?.name
            val distance = mapsManager.calculateDistance(
                selectedLocation!!,
                LatLng(
                    recAntennaDataSelected!!.latitude!!.toDouble(),
                    recAntennaDataSelected!!.longitude!!.toDouble()
                )
            )
            tvRangeDetail.text = distance.toString() + "Km"
            tvLatDetail.text = ((recAntennaDataSelected!!.latitude!!.toDouble() * 1000).roundToLong() / 1000.0).toString()
            tvLngDetail.text = ((recAntennaDataSelected!!.longitude!!.toDouble() * 1000).roundToLong() / 1000.0).toString()
            tvCoverageStatus.text = getText(R.string.on_covered_text)

        })
    }

    /**
     * Rotates the compass around its centre over 1 s. fillAfter keeps the final angle.
     * currentDegree is set to the target at once, so the next animation starts from there even if
     * this one was cut short.
     */
    private fun rotateToDegree(currDegree: Float, degree: Float){
        val rotateAnim = RotateAnimation(currDegree, degree, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f)
        rotateAnim.duration = 1000
        rotateAnim.fillAfter = true
        compass_view.startAnimation(rotateAnim)
        currentDegree = degree
    }

    /**
     * Same 1 s rotation, but back to 0, and it resets currentDegree to 0.
     */
    private fun rotateToDefault(currDegree: Float){
        val rotateAnim = RotateAnimation(currDegree, 0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f)
        rotateAnim.duration = 1000
        rotateAnim.fillAfter = true
        compass_view.startAnimation(rotateAnim)
        currentDegree = 0f
    }
    //endregion Detail

    //region OverlayTrans
    fun setOverlay(){
        barOpacity.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val pref = Preferences(this@MapsOsmActivity)
                pref.save("value", progress)
                // Opacity is progress / 10, so progress 5 gives 0.5, the same value the other
                // callers pass. Only the shown coverage changes; the route stays.
                myGroundOverlay?.transparency = progress.toFloat() / 10
                map.invalidate()
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })
    }
    //endregion OverlayTrans

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // On a grant it starts continuous updates through bindLocationManager and restarts the
        // location flow. On a denial or an empty result nothing happens, so the map stays on its
        // starting view.
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                // If user interaction was interrupted, the permission request
                // is cancelled and you receive empty arrays.
                when {
                    grantResults.isEmpty() -> {
                    }
                    grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                        // The LifecycleBoundLocationManager this creates is not stored in the
                        // activity.
                        bindLocationManager();
                        initialMylocation(false)
                    }
                    else -> {
                        // Permission denied.
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    //region UTILITY FUNCTION
    private fun hasLocationPermission() =
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * The request code must match the branch in onRequestPermissionsResult.
     */
    private fun requestLocationPermission() = ActivityCompat.requestPermissions(
        this,
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
        LOCATION_PERMISSION_REQUEST_CODE
    )

    /**
     * Ties locationCallback to this activity through the manager built here.
     */
    private fun bindLocationManager() =
        LifecycleBoundLocationManager(
            this,
            fusedLocationClient,
            locationCallback
        )

    /**
     * Makes the view visible and slides it up from one view height below into place over the given
     * milliseconds. A view that has not been laid out has height 0 and does not move.
     */
    fun View.slideUp(duration: Int = 500) {
        visibility = View.VISIBLE
        val animate = TranslateAnimation(
            0f,                 // fromXDelta
            0f,                 // toXDelta
            this.height.toFloat(),  // fromYDelta
            0f                  // toYDelta
        )
        animate.duration = duration.toLong()
        animate.fillAfter = true
        this.startAnimation(animate)
    }

    /**
     * Hides the view at once, then starts a translation of one view height downward. fillAfter is
     * false, so the view is not left offset.
     */
    fun View.slideDown(duration: Int = 500) {
        visibility = View.GONE
        val animate = TranslateAnimation(
            0f,                 // fromXDelta
            0f,                 // toXDelta
            0f,                 // fromYDelta
            this.height.toFloat()  // toYDelta
        )
        animate.duration = duration.toLong()
        animate.fillAfter = false
        this.startAnimation(animate)
    }
    //endregion UTILITY FUNCTION

    //region NavMenu
    private fun navMenuActionUi() {
        // Drawer listener: closing the drawer makes the remembered menu item no longer checkable.
        drawerLayout = findViewById(R.id.drawer_layout)
        drawerLayout!!.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View) {
            }

            override fun onDrawerClosed(drawerView: View) {
                menuDrawerId?.isCheckable = false
            }

            override fun onDrawerStateChanged(newState: Int) {
                /* This is a method called when a drawer's state changes. A new state will be one of STATE_IDLE, STATE_DRAGGING or STATE_SETTLING.

                STATE_IDLE indicates that any drawers are in an idle, settled state. No animation is in progress.
                STATE_DRAGGING indicates that a drawer is currently being dragged by the user.
                STATE_SETTLING indicates that a drawer is in the process of settling to a final position.*/
            }
        })
        val navigationView: NavigationView = findViewById(R.id.navigationView)
        // Guide, information and FAQ items open their screens. Contact adds areaServiceId only
        // when an antenna is selected. Every selection then toggles the drawer, which closes it
        // because it is open.
        navigationView.setNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_guide -> {
                    startActivity(Intent(this, GuideActivity::class.java))
                }
                R.id.nav_info -> {
                    startActivity(Intent(this, InformationActivity::class.java))
                }
                R.id.nav_faq -> {
                    startActivity(Intent(this, FaqActivity::class.java))
                }
                R.id.nav_contact -> {
                    val i = Intent(this, ContactActivity::class.java)
                    if (recAntennaDataSelected != null) {
                        i.putExtra("areaServiceId", recAntennaDataSelected!!.areaServiceId)
                    }
                    startActivity(i)
                }
                else -> {
                }
            }
            toggleDrawer(null)
            true
        }
    }
    //endregion Navigation NavMenu

    //region Counter Event
    fun updateTime() {
        // Works out the time left until a fixed moment in GMT and splits it with integer division.
        // A difference of 90,061,000 ms shows 1 day, 1 hour, 1 minute and 1 second. After the
        // moment has passed the parts are negative, but endEvent then overwrites the text.
        val currentdate = Calendar.getInstance()
        val eventdate = Calendar.getInstance()
        eventdate[Calendar.YEAR] = 2022
        eventdate[Calendar.MONTH] =
            10 // Warning! Month start from 0 to 11 (0 for Jan, 1 for Feb, 2 for Mar, ...)
        eventdate[Calendar.DAY_OF_MONTH] = 2
        // HOUR_OF_DAY sets the hour on the 24-hour clock, whatever half of the day it is now.
        // MILLISECOND keeps its current value.
        eventdate[Calendar.HOUR_OF_DAY] = 4
        eventdate[Calendar.MINUTE] = 59
        eventdate[Calendar.SECOND] = 59
        eventdate.timeZone = TimeZone.getTimeZone("GMT")
        val difference = eventdate.timeInMillis - currentdate.timeInMillis
        val days = difference / (1000 * 60 * 60 * 24)
        val hours = difference / (1000 * 60 * 60) % 24
        val minutes = difference / (1000 * 60) % 60
        val seconds = difference / 1000 % 60
        tvCountDrawer.text = days.toString() + " hari " + hours.toString() + " Jam " + minutes.toString() + " Menit " + seconds.toString() + " Detik"
        endEvent(currentdate, eventdate)
    }

    /**
     * Once the current time reaches the event time, it replaces the countdown with a fixed
     * message.
     */
    private fun endEvent(currentdate: Calendar, eventdate: Calendar) {
        if (currentdate.time >= eventdate.time) {
            tvCountDrawer.text = "Selamat Datang Sinyal TV Digital!"
            // Runnables queued with post or postDelayed carry what = 0, so this also drops the
            // pending countdown runnable. This works only because run() re-posts itself before
            // calling updateTime. If those two lines were swapped, the countdown would keep
            // running.
            handler.removeMessages(0)
        }
    }
    //endregion Counter Event

    //region Zoom Maps
    fun setZoomMap(add: Boolean) {
        // Each tap moves valZoom (one level) from the map's current zoom, including a zoom the
        // user pinched to or the DEFAULT_ZOOM that addMarker sets.
        val zoomLevel: Double = map.zoomLevelDouble + if (add) valZoom else -valZoom
        // Applies the computed level through the controller that initialMap stored.
        mapController?.setZoom(zoomLevel)
    }
    //endregion Zoom Maps

    //region Edit Marker
    fun addMarker(point: GeoPoint, ant: Boolean, antennaData: AntennaData?) {
        if (ant) {
            val item = OverlayItem(antennaData?.name, antennaData?.service, point)
            item.setMarker(markerAnt);
            val items = ArrayList<OverlayItem>();
            items.add(item);
            // Each antenna gets a separate overlay, which is why clearMap can count overlays by
            // position.
            markerOverlay = ItemizedIconOverlay(items, object : ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {
                override fun onItemSingleTapUp(
                    index: Int,
                    item: OverlayItem
                ): Boolean {
                    val alertDialogBuilder = AlertDialog.Builder(this@MapsOsmActivity)
                    alertDialogBuilder.setMessage(item.title)
                    alertDialogBuilder.setCancelable(true)
                    alertDialogBuilder.show()
                    // Returning true stops the tap from reaching the overlays below, including the
                    // map events receiver.
                    return true
                }

                override fun onItemLongPress(
                    index: Int,
                    item: OverlayItem
                ): Boolean {
                    return true
                }
            }, applicationContext)
            map.getOverlays().add(markerOverlay)
        }else{
            val address = mapsManager.getAddress(selectedLocation!!)
            val item = OverlayItem("My Location", address, point)
            item.setMarker(markerLoc);
            val items = ArrayList<OverlayItem>();
            items.add(item);
            markerOverlay = ItemizedIconOverlay(items, object : ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {
                override fun onItemSingleTapUp(
                    index: Int,
                    item: OverlayItem
                ): Boolean {
                    Toast.makeText(
                        this@MapsOsmActivity, item.snippet + "|" + item.title + "' (index=" + index
                                + ") got single tapped up", Toast.LENGTH_LONG
                    ).show()
                    // Consuming the tap keeps it from reaching the map events receiver below.
                    return true // We 'handled' this event.
                }

                override fun onItemLongPress(
                    index: Int,
                    item: OverlayItem
                ): Boolean {
                    return true
                }
            }, applicationContext)
            map.getOverlays().add(markerOverlay)
            map.controller.animateTo(point)
            map.controller.setZoom(DEFAULT_ZOOM)
        }
    }

    /**
     * The first call removes the topmost overlay and the one at position 1. Later calls remove the
     * two topmost. With too few overlays removeAt throws. It then removes lineOverlay if it is
     * still present and turns the compass back to 0.
     */
    fun clearMap() {
        if (!firstMarker) {
            map.getOverlays().removeAt(map.getOverlays().size - 1)
            map.getOverlays().removeAt(1)
            firstMarker = true
        } else {
            map.getOverlays().removeAt(map.getOverlays().size - 1)
            map.getOverlays().removeAt(map.getOverlays().size - 1)
        }
        map.overlayManager.remove(lineOverlay)
        rotateToDefault(currentDegree)
    }
    //endregion Edit Marker

    //region Bitmap utility
    @Throws(IOException::class)
    fun drawableFromUrl(url: String?): Drawable {
        // Connects and decodes on the calling thread. decodeStream gives null for data it cannot
        // decode.
        var bitmap: Bitmap
        // IOExceptions from connecting or reading propagate to the caller, after the stream and
        // the connection are closed.
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connect()
            val input = connection.inputStream
            bitmap = input.use { BitmapFactory.decodeStream(it) }
        } finally {
            connection.disconnect()
        }
        // The drawable uses the system resources, so its density is the system default and not the
        // app's.
        return BitmapDrawable(Resources.getSystem(), bitmap)
    }

    /**
     * Returns null when connecting or reading throws an IOException (which is logged) or when the
     * data cannot be decoded. The connection is released in either case.
     */
    fun bitmapFromURL(src: String?): Bitmap? {
        var bmImg: Bitmap? = null
        var connection: HttpURLConnection? = null
        try {
            val url = URL(src)
            connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            bmImg = connection.inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            Log.e("bitmapFromURL", e.message.toString())
        } finally {
            connection?.disconnect()
        }
        return bmImg
    }

    /**
     * Renders the view at its current size into an ARGB_8888 bitmap. Bitmap.createBitmap throws
     * for a width or height of 0, so the view must have been laid out.
     */
    fun loadBitmapFromView(v: View): Bitmap {
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        v.layout(v.left, v.top, v.right, v.bottom)
        v.draw(canvas)
        return bitmap
    }
    //endregion

    override fun onResume() {
        // Registers for both sensors only when both exist, at the game rate, so partial readings
        // never reach onSensorChanged.
        super.onResume()
        // Register this class as a listener for the orientation and
        // accelerometer sensors
        accelerometer?.let {
            magnetometer?.let { it2 ->
                sensorManager.registerListener(
                    this,
                    it,
                    SensorManager.SENSOR_DELAY_GAME
                )
                sensorManager.registerListener(
                    this,
                    it2,
                    SensorManager.SENSOR_DELAY_GAME
                )
            }
        }
    }

    //The pause method must also be overridden, so that when the system is paused the listener is unregistered as it no longer needs to receive sensor data.
    override fun onPause() {
        super.onPause()
        // After a pause the compass stays off until the position button is tapped again, because
        // nothing else sets SENSOR_ON.
        sensorStatus = SensorUnitIndicator.SENSOR_OFF
        // Unregister the listener
        accelerometer?.let {
            magnetometer?.let { it2 ->
                sensorManager.unregisterListener(
                    this,
                    it
                )
                sensorManager.unregisterListener(
                    this,
                    it2
                )
            }
        }
    }

    /**
     * Filters each reading, then, when both vectors exist and the compass is on, derives the
     * phone's heading from the rotation matrix. getRotationMatrix returns false when no matrix can
     * be computed, as in free fall. The needle angle is bearing minus heading: a bearing of 330
     * and a heading of 300 give 30. The result can be negative, such as 10 - 350 = -340.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        if (accelerometer != null && magnetometer != null) {
            if (event!!.sensor == accelerometer) {
                lowPass(event.values, lastAccelerometer)
                lastAccelerometerSet = true
            } else if (event.sensor == magnetometer) {
                lowPass(event.values, lastMagnetometer)
                lastMagnetometerSet = true
            }

            if (lastAccelerometerSet && lastMagnetometerSet && sensorStatus == SensorUnitIndicator.SENSOR_ON) {
                val r = FloatArray(9)
                if (SensorManager.getRotationMatrix(r, null, lastAccelerometer, lastMagnetometer)) {
                    val orientation = FloatArray(3)
                    SensorManager.getOrientation(r, orientation)
                    // The azimuth in radians becomes degrees and is moved into 0 to 360: -90 gives
                    // 270.
                    var degree = (Math.toDegrees(orientation[0].toDouble()) + 360).toFloat() % 360
                    val bearing = bearingToNearest - degree
                    if(bearingToNearest!=0f){
                        rotateToDegree(currentDegree, bearing)
                    }
                }
            }
        }
    }

    override fun onAccuracyChanged(p0: Sensor?, p1: Int) {
    }

    /**
     * Exponential smoothing with factor 0.05: from 0 toward an input of 10 the output moves to
     * 0.5. It takes about 45 readings to come within 10% of a steady input.
     */
    private fun lowPass(input: FloatArray, output: FloatArray) {
        (input.indices)
            .forEach { i ->
                output[i] = output[i] + 0.05f * (input[i] - output[i])
            }
    }
}
