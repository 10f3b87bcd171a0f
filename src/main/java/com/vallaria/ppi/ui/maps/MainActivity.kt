package com.vallaria.ppi.ui.maps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallaria.ppi.R
import com.vallaria.ppi.base.ScopeActivity
import com.vallaria.ppi.data.db.entity.antenna.AntennaData
import com.vallaria.ppi.data.db.entity.coverage.CoverageData
import com.vallaria.ppi.data.db.entity.coverage.CoverageDetailData
import com.vallaria.ppi.internal.SensorUnitIndicator
import com.vallaria.ppi.ui.adapter.PlacesAutoCompleteAdapter
import com.vallaria.ppi.ui.channel.MuxItem
import com.vallaria.ppi.ui.content.ContentItem
import com.vallaria.ppi.utilities.DrawerLocker
import com.vallaria.ppi.utilities.MapsManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.Polyline
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.material.button.MaterialButton
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import kotlinx.android.synthetic.main.activity_maps.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance
import org.osmdroid.bonuspack.location.GeocoderNominatim
import java.util.Locale

class MainActivity : ScopeActivity(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
    GoogleMap.OnMapLongClickListener, GoogleMap.OnInfoWindowClickListener, SensorEventListener,
    DrawerLocker, KodeinAware, PlacesAutoCompleteAdapter.ClickListener {

    override val kodein by closestKodein()
    private val mapsViewModelFactory: MapsViewModelFactory by instance()
    private val fusedLocationClient by instance<FusedLocationProviderClient>()

    var mMap: GoogleMap? = null

    private lateinit var mAutoCompleteAdapter: PlacesAutoCompleteAdapter
    private lateinit var predictionList: List<AutocompletePrediction>
    private lateinit var placesClient: PlacesClient
    private lateinit var mapsViewModel: MapsViewModel
    private var drawerLayout: DrawerLayout? = null
    private var navigationView: NavigationView? = null
    private var menuDetailId: MenuItem? = null
    private var menuLegendId: MenuItem? = null
    private var menuDrawerId: MenuItem? = null
    private var menuContentId: MenuItem? = null
    private var menuChannelId: MenuItem? = null
    private var lastLocation: Location? = null
    private var coverageItem: CoverageDetailData? = null
    var selectedLocation: LatLng? = null
    private var recClosetAntenna: LatLng? = null
    private var currentDegree = 0f
    private var bearingToNearest = 0f
    private var currentMarker: Marker? = null
    private var currentPolyline: Polyline? = null
    private var currentPolygon: Polygon? = null
    private lateinit var navigatorView: ImageView
    private var thisOverlay: GroundOverlay? = null
    private var isPassDirection: Boolean = false
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    private lateinit var sensorManager: SensorManager
    private var accelerometer: Sensor? = null
    private var magnetometer: Sensor? = null
    private var lastAccelerometerSet = false
    private var lastMagnetometerSet = false
    private var markerAnt: Bitmap? = null
    private var markerLoc: Bitmap? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private var bitmapOverlay: Bitmap? = null
    private var point: Point? = null
    private var listMuxArea: List<MuxItem>? = null
    private var listContent: List<ContentItem>? = null
    private lateinit var timeoutHandler: Handler
    private lateinit var interactionTimeoutRunnable: Runnable

    val mapsManager = MapsManager(this)

    /**
     * Only the most recent fix is kept. Earlier results are overwritten.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(location: LocationResult) {
            super.onLocationResult(location)
            // The !! throws if the result carries no last location.
            lastLocation = location.lastLocation!!
        }
    }

    private var mapView: View? = null
    private val antennaDataCollection = HashMap<String, AntennaData>()
    private val coverageDataCollection = HashMap<String, CoverageData>()
    private val antennaMarker = HashMap<String, Marker>()
    private val antennaCoverage = HashMap<String, GroundOverlay>()
    private val imageCoverage = HashMap<String, Bitmap>()
    private val closestMarker = ArrayList<HashMap<String, String>>()

    /**
     * The southwest corner must come before the northeast one, as LatLngBounds requires. Swapping
     * the latitudes throws IllegalArgumentException. The box spans latitude -12.36 to 7.48 and
     * longitude 93.29 to 143.03.
     */
    private val mapBounds = LatLngBounds(
        LatLng(-12.3599874813, 93.2930261576), LatLng(7.47982086834, 143.03385176)
    )

    private var panelActive = "panel-0"
    private var antennaActiveId = "0"
    private var areaServiceId = "0"

    private var sensorStatus: SensorUnitIndicator = SensorUnitIndicator.SENSOR_OFF
    /**
     * These hold the x, y and z values of the latest readings. The lastAccelerometerSet and
     * lastMagnetometerSet flags record whether each array has been filled yet.
     */
    private var lastAccelerometer: FloatArray = FloatArray(3)
    private var lastMagnetometer: FloatArray = FloatArray(3)
    private var showBorder: Boolean? = true
    private var recAntennaData: List<AntennaData> = ArrayList()
    private var valZoom = 0.1F
    private var isDetail: Boolean? = false
    private var rating: String = ""
    private var order: String = ""
    private var searchContent = ""
    private var channelId = ""

    /**
     * Handler() binds to the looper of the constructing thread, which is the main thread when the
     * activity is created.
     */
    private val handler = Handler()

    private var backPressed = 0

    private val filterTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // Empty text hides the suggestion list (see the else branch). Any non-empty text shows
            // it again.
            if(s.toString() != "") {
                findViewById<RecyclerView>(R.id.places_recycler_view).layoutManager = LinearLayoutManager(this@MainActivity, LinearLayoutManager.VERTICAL, false)

                if(findViewById<RecyclerView>(R.id.places_recycler_view).visibility == View.GONE) {
                    findViewById<RecyclerView>(R.id.places_recycler_view).visibility = View.VISIBLE
                }

                // The search-key listener is installed only once the text is longer than two
                // characters. Each later keystroke installs it again, replacing the previous one.
                // Shorter text keeps whatever listener was set earlier.
                if(s.toString().length > 2) {
                    //clearing the previous auto complete list
                    var queryList = ArrayList<HashMap<String, String>>()

                    findViewById<RecyclerView>(R.id.places_recycler_view).removeAllViews()
                    queryList.clear()

                    // Returning true marks the search key as consumed. Any other IME action
                    // returns false and gets default handling.
                    findViewById<EditText>(R.id.etSearchPlaceDialog).setOnEditorActionListener { view, actionId, _ ->
                        var handled = false
                        //Search the entered place when the search key is pressed
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                            //display loading page
                            findViewById<LinearLayout>(R.id.group_loading).visibility = view.visibility
                            findViewById<LinearLayout>(R.id.llInfo).visibility = view.visibility

                            // The argument is the user agent sent with each Nominatim request.
                            // setOptions(false) leaves out the extra address details.
                            val geocoder = GeocoderNominatim("com.vallaria.ppi")
                            geocoder.setOptions(false)

                            async {
                                val query = etSearchPlaceDialog.text.toString()

                                //check if the entered place is an antenna name
                                val getAntQuery =
                                    mapsViewModel.selectAntennaByCode(query).await()

                                // Lookup order is antenna code first, then a coordinate parsed
                                // from the text, then a geocoder search. An antenna match skips
                                // both later steps.
                                if (getAntQuery.isEmpty()) {
                                    //check if the entered place is coordinate
                                    val dataPoint = mapsManager.parsePlace(query)

                                    // This is set on both the coordinate path and the geocoder
                                    // path, even when the geocoder returns nothing.
                                    isDetail = true

                                    if(dataPoint != null) {
                                        withContext(Dispatchers.Main) {
                                            //center map to coordinate
                                            centMapTo(dataPoint, valZoom)

                                            //set marker to coordinate
                                            setLocationMarker(dataPoint)

                                            // The !! throws if the map or selectedLocation is
                                            // still null at this point.
                                            mapsManager.setClimate(dataPoint, mMap!!, selectedLocation!!, findViewById(R.id.llInfoNotif))

                                            //Dismiss Keyboard
                                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                            imm.hideSoftInputFromWindow(etSearchPlaceDialog.windowToken, 0)

                                            //hide search bar
                                            searchBar.close()

                                            searchView.close()
                                        }
                                    } else {
                                        //search the entered place with the geocoder
                                        queryList = ArrayList(geocoder.getFromLocationName(query, 5).map { address ->
                                            hashMapOf(
                                                "display_name" to address.getAddressLine(0).toString(),
                                                "lat" to address.latitude.toString(),
                                                "lon" to address.longitude.toString(),
                                                "full_address" to "${address.latitude},${address.longitude}"
                                            )
                                        })

                                        if (queryList.isNotEmpty()) {
                                            // The first match is the default, but the loop
                                            // overwrites it with every match whose "lat,lon"
                                            // string parses, so the last parsable match wins. For
                                            // example, with three results where the first and
                                            // third parse, the third is used.
                                            var position = queryList[0]

                                            //prefer a result with a parsable coordinate
                                            queryList.forEach { item ->
                                                val isPoint = mapsManager.parsePlace(item["full_address"]!!)

                                                if(isPoint != null) {
                                                    position = item
                                                }
                                            }

                                            val lat = position["lat"].toString().toDouble()
                                            val lon = position["lon"].toString().toDouble()

                                            //check if entered place is street
                                            if(position["display_name"].toString().toLowerCase(Locale.ROOT).contains("street")) {
                                                withContext(Dispatchers.Main) {
                                                    //draw polyline to closet coverage
                                                    mapsManager.drawPolylineToClosestCoverage(lat, lon, mMap!!, selectedLocation as LatLng)

                                                }
                                            } else {
                                                //center map to coordinate
                                                withContext(Dispatchers.Main) {
                                                    centMapTo(position["full_address"].toString(), valZoom)

                                                    //set marker to coordinate
                                                    setLocationMarker(position["full_address"].toString())

                                                    mapsManager.setClimate(position["full_address"].toString(), mMap!!, selectedLocation!!, findViewById(R.id.llInfoNotif))

                                                    //Dismiss Keyboard
                                                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                                    imm.hideSoftInputFromWindow(etSearchPlaceDialog.windowToken, 0)

                                                    //hide search bar
                                                    searchBar.close()

                                                    searchView.close()
                                                }
                                            }
                                        }
                                    }

                                } else {
                                    this@MainActivity.findViewById<RecyclerView>(R.id.places_recycler_view).visibility = View.GONE
                                    etSearchPlaceDialog.text.clear()

                                    //center map to antenna name
                                    withContext(Dispatchers.Main) {
                                        // Only the first antenna with a matching code is used.
                                        // selectedLocation is set to it, but no marker is placed.
                                        centMapTo(getAntQuery[0].coordinate, valZoom)

                                        //set selected location to the antenna
                                        this@MainActivity.selectedLocation =
                                            getAntQuery[0].coordinate

                                        //Dismiss Keyboard
                                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                        imm.hideSoftInputFromWindow(etSearchPlaceDialog.windowToken, 0)

                                        //hide search bar
                                        searchBar.close()

                                        searchView.close()
                                    }
                                }
                            }

                            handled = true
                        }
                        handled
                    }
                }

            } else {
                if(findViewById<RecyclerView>(R.id.places_recycler_view).visibility == View.VISIBLE) {
                    findViewById<RecyclerView>(R.id.places_recycler_view).visibility = View.GONE
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This replaces the thread policy with one that permits every operation, so disk and
        // network calls made on the main thread raise no StrictMode penalty. It has to run before
        // any such call in this activity.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        setContentView(R.layout.activity_maps)

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges and under the system
        // bars.
        if (Build.VERSION.SDK_INT >= 19) {
            this.window
                .setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                )
        }

        // The cast throws ClassCastException if the resource is not a BitmapDrawable, for example
        // a vector drawable. The antenna marker is scaled to 90x90 px with no filtering.
        markerAnt = resources.getDrawable(R.drawable.marker_ant).let {
            val bitmap = (it as BitmapDrawable).bitmap
            Bitmap.createScaledBitmap(bitmap, 90, 90, false)
        }

        // 54x72 px keeps a 3:4 width-to-height ratio for the location marker.
        markerLoc = resources.getDrawable(R.drawable.marker_loc).let {
            val bitmap = (it as BitmapDrawable).bitmap
            Bitmap.createScaledBitmap(bitmap, 54, 72, false)
        }

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // These are raw pixel sizes used for panel offsets. For example, the filter panel slides
        // to screenHeight - 190, which is 1730 on a 1920 px tall display.
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels

        firebaseAnalytics = Firebase.analytics

        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.mapG) as? SupportMapFragment
        mapFragment?.getMapAsync(this)
        // requireView throws if the fragment has no view yet. If the fragment is not found, the
        // safe call yields null and !! throws. Either way R.id.mapG must be present in
        // activity_maps.
        mapView = mapFragment?.requireView()!!

        // Initialize Places.
        Places.initialize(this, getString(R.string.google_maps_key))
        // Create a new Places client instance.
        placesClient = Places.createClient(this)

        navigatorView = findViewById(R.id.compass_view)

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

        mapsViewModel = ViewModelProviders.of(this, mapsViewModelFactory).get(MapsViewModel::class.java)

        materialSearchBarActionUI()

        navMapLegendActionUi()

        navAreaOfServiceListActionUi()

        navMenuActionUi()

        ivBtnPosition.setOnClickListener {
            group_loading.visibility = View.VISIBLE

            // State is reset before the sensor status is switched on and the current location is
            // requested.
            resetToDefaultValue()

            sensorStatus = SensorUnitIndicator.SENSOR_ON

            getCurrentLocation()
        }

        ivLegend.setOnClickListener {
            getLegend()
        }

        resetLayoutUI()

        countDown()

        splashAppName.text = "V3.1.8"

        ivCloseInfoMux.setOnClickListener {
            slideDown(llDialog)
        }

        ivCloseLegend.setOnClickListener {
            slideDown(llLegend)
        }

        ivCloseMux.setOnClickListener {
            slideDown(llMux)
        }

        ivCloseChannel.setOnClickListener {
            slideDown(llChannel)
        }

        ivCloseDetail.setOnClickListener {
            findViewById<MaterialButton>(R.id.btnTweet).visibility = View.VISIBLE

            // Full-size layout params with zero margins are restored before the panel slides down,
            // so the next open starts from that size.
            val paramsDialog = llDetail.layoutParams as ConstraintLayout.LayoutParams

            paramsDialog.height = ConstraintLayout.LayoutParams.MATCH_PARENT
            paramsDialog.width = ConstraintLayout.LayoutParams.MATCH_PARENT
            paramsDialog.setMargins(0, 0, 0, 0)
            llDetail.layoutParams = paramsDialog

            slideDown(llDetail)

            // The detail fields are cleared and the spinner is shown again, so the next detail
            // opens blank while its image loads.
            llContent.scrollTo(0, 0)
            tvTitle.text = ""
            tvDesc.text = ""
            ivImage.setImageResource(android.R.color.transparent)
            ivImage.visibility = View.GONE
            findViewById<ProgressBar>(R.id.pbImage).visibility = View.VISIBLE
        }

        ivCloseContent.setOnClickListener {
            slideDown(llContent)

            // A pull-to-refresh still running when the panel closes is stopped here.
            swipeRefreshContentLayout.isRefreshing = false
        }

        ivFilter.setOnClickListener {
            slideUp(rElementFilter, 0, 0f, screenHeight.toFloat() - 190)

        }

        ivCloseFilter.setOnClickListener {
            slideDown(rElementFilter, 200)
        }

        ivCloseDetailContent.setOnClickListener {
            slideDown(llContentDetail)

            // The content detail is reset the same way: scroll to top, text cleared, image hidden
            // and the spinner shown.
            llDetailContent.scrollTo(0, 0)
            llDetailContent.visibility = View.GONE
            findViewById<ProgressBar>(R.id.pbDetailContentImage).visibility = View.VISIBLE
            tvTitleDetailContent.text = ""
            tvDateTimeDetailContent.text = ""
            tvChannelDetailContent.text = ""
            tvDescDetailContent.text = ""
            ivDetailContentImage.setImageResource(android.R.color.transparent)
            ivDetailContentImage.visibility = View.GONE
        }

        this.timeoutHandler = Handler()
        this.interactionTimeoutRunnable = Runnable {
        }

        startHandler()
    }

}
