/*
 * Runs a map screen that finds which transmitter antenna covers a chosen point and rates its
 * signal there. A point from the device location, a long press, a typed search or a tapped
 * suggestion sets selectedLocation. Then placeCurrentMarkerOnMap, findClosestMarker and
 * routeToClosest lead to imageProcessingColor, which overlays the antenna's coverage image and
 * reads its colour under the point. The steps share fields: selectedLocation, panelActive,
 * antennaActiveId, the closestMarker list and the maps keyed "panel-<antenna id>". Antenna markers
 * from bindMarkerAntenna must be loaded first, so the location lookup retries until they exist.
 * Panels swap through slideUp and slideDown, and motion sensors turn a compass toward the antenna.
 */
package com.vallaria.ppi.ui.maps

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.SquareCap
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.material.button.MaterialButton
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.vallaria.ppi.BuildConfig
import com.vallaria.ppi.R
import com.vallaria.ppi.base.Config
import com.vallaria.ppi.base.ScopeActivity
import com.vallaria.ppi.data.db.entity.antenna.AntennaData
import com.vallaria.ppi.data.db.entity.channel.ChannelData
import com.vallaria.ppi.data.db.entity.content.ContentBroadcastData
import com.vallaria.ppi.data.db.entity.content.ContentScheduleData
import com.vallaria.ppi.data.db.entity.coverage.CoverageData
import com.vallaria.ppi.data.db.entity.coverage.CoverageDetailData
import com.vallaria.ppi.data.db.entity.coverage.ServiceCoord
import com.vallaria.ppi.data.db.entity.coverage.ServiceData
import com.vallaria.ppi.data.network.response.mux.MuxList
import com.vallaria.ppi.internal.PicassoImageProcess
import com.vallaria.ppi.internal.Preferences
import com.vallaria.ppi.internal.SensorUnitIndicator
import com.vallaria.ppi.ui.adapter.CustomInfoWindowsAdapter
import com.vallaria.ppi.ui.adapter.PlacesAutoCompleteAdapter
import com.vallaria.ppi.ui.adapter.SimplyInfoWindowsAdapter
import com.vallaria.ppi.ui.antenna.ClosestAntennaItem
import com.vallaria.ppi.ui.channel.AreaItem
import com.vallaria.ppi.ui.channel.ChannelItem
import com.vallaria.ppi.ui.channel.MuxItem
import com.vallaria.ppi.ui.contact.ContactActivity
import com.vallaria.ppi.ui.content.ContentItem
import com.vallaria.ppi.ui.content.ScheduleItem
import com.vallaria.ppi.ui.faq.FaqActivity
import com.vallaria.ppi.ui.guide.GuideActivity
import com.vallaria.ppi.ui.information.InformationActivity
import com.vallaria.ppi.ui.news.NewsActivity
import com.vallaria.ppi.ui.perangkat.PerangkatActivity
import com.vallaria.ppi.utilities.DrawerLocker
import com.vallaria.ppi.utilities.ErrorHandle
import com.vallaria.ppi.utilities.LifecycleBoundLocationManager
import com.vallaria.ppi.utilities.MapsManager
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToLong
import kotlin.system.exitProcess
import kotlinx.android.synthetic.main.activity_maps.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance
import org.osmdroid.bonuspack.location.GeocoderNominatim

/**
 * The activity is itself the map-ready, marker, long-press, info-window and sensor callback, and
 * the suggestion click listener, so all of these events land on the same fields below and share
 * state without passing it around.
 */
class MainActivity : ScopeActivity(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
    GoogleMap.OnMapLongClickListener, GoogleMap.OnInfoWindowClickListener, SensorEventListener,
    DrawerLocker, KodeinAware, PlacesAutoCompleteAdapter.ClickListener {

    /**
     * Kodein resolves the view-model factory and the fused location client below from the nearest
     * container, lazily on first use.
     */
    override val kodein by closestKodein()
    private val mapsViewModelFactory: MapsViewModelFactory by instance()
    private val fusedLocationClient by instance<FusedLocationProviderClient>()

    /**
     * Null until onMapReady assigns it. Many methods dereference it with !!, so they must run only
     * after the map callback has fired.
     */
    var mMap: GoogleMap? = null

    /**
     * Created only by getListSearch when a selected location exists. The text watcher checks
     * isInitialized before filtering, so typing before that simply skips the suggestion filter.
     */
    private lateinit var mAutoCompleteAdapter: PlacesAutoCompleteAdapter
    private lateinit var predictionList: List<AutocompletePrediction>
    private lateinit var placesClient: PlacesClient
    private lateinit var mapsViewModel: MapsViewModel
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navigationView: NavigationView
    private var menuDetailId: MenuItem? = null
    private var menuLegendId: MenuItem? = null
    private var menuDrawerId: MenuItem? = null
    private var menuContentId: MenuItem? = null
    private var menuChannelId: MenuItem? = null
    /**
     * Written by locationCallback and by onLastLocation. setZoomMap centres on it, so a location
     * must have arrived before the zoom buttons are used.
     */
    private lateinit var lastLocation: Location
    /**
     * Coverage record behind the overlay currently drawn. Its south, west, north and east values
     * place the image again when resetCurrentLocation or the opacity bar redraws it.
     */
    private var coverageItem: CoverageDetailData? = null
    /**
     * The point being analysed. resetToDefaultValue sets it to null, and the next location fix,
     * long press, search result or suggestion sets it again before a marker is placed.
     */
    var selectedLocation: LatLng? = null
    /**
     * End point of the last route line, kept so that resetCurrentLocation can draw the same line
     * again after the map has been cleared.
     */
    private var recClosestAntenna: LatLng? = null
    /**
     * Angle at which the compass view was last left. It is the start angle of the next
     * RotateAnimation, so successive turns continue from where the arrow stands.
     */
    private var currentDegree = 0f
    /**
     * Bearing from the selected point to the chosen antenna, normalised to 0..360 in
     * imageProcessingColor. While it is 0, onSensorChanged does not turn the compass.
     */
    private var bearingToNearest = 0f
    private var currentMarker: Marker? = null
    private var currentPolyline: Polyline? = null
    private var currentPolygon: Polygon? = null
    private lateinit var navigatorView: ImageView
    /**
     * Ground overlay now on the map. Each opacity change removes it and stores the replacement
     * here, and clearCoverageMap removes it too.
     */
    private var thisOverlay: GroundOverlay? = null
    private var isPassDirection: Boolean = false
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    private lateinit var sensorManager: SensorManager
    private var accelerometer: Sensor? = null
    private var magnetometer: Sensor? = null
    /**
     * Both flags must be true before a rotation matrix is built, so the first heading waits for at
     * least one reading from each sensor.
     */
    private var lastAccelerometerSet = false
    private var lastMagnetometerSet = false
    /**
     * Marker icons are scaled once in onCreate and reused for every marker, so markers can only be
     * drawn after onCreate has run.
     */
    private var markerAnt: Bitmap? = null
    private var markerLoc: Bitmap? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private var bitmapOverlay: Bitmap? = null
    /**
     * Screen position of the selected point. findClosestMarker sets it from the map projection,
     * imageProcessingColor sets it to (0, 0), and getBitmapColor receives it.
     */
    private var point: Point? = null
    /**
     * Mux items of the current service area, kept so that getDetailMux and the mux detail list can
     * read them after the list request has answered.
     */
    private var listMuxArea: List<MuxItem>? = null
    private var listContent: List<ContentItem>? = null
    private lateinit var timeoutHandler: Handler
    private lateinit var interactionTimeoutRunnable: Runnable

    /**
     * 600000 ms is ten minutes. resetHandler restarts this delay on every user interaction.
     */
    private val timeout = 600000L // milliseconds
    private lateinit var coverMap: Circle
    val matrixSize = 10
    val radiusOfPoint = 10
    var coverageBoundDone = true
    private var coverage : Int = 255
    /**
     * One code is used both to request the location permission and to recognise the answer in
     * onRequestPermissionsResult.
     */
    private val PERMISSION_REQUEST_CODE = 1
    private val rotationMatrix by lazy { FloatArray(9) }
    private lateinit var colorToggle: ToggleButton

    // compass
    private val arrowHead by lazy { findViewById<ImageView>(R.id.imgNeedle) }
    private val arrowHead1 by lazy { findViewById<ImageView>(R.id.imageView9) }
    private val needle by lazy { findViewById<ImageView>(R.id.imageView7) }

    private val arrowHeadAnimatorFadeOut by lazy { getAlphaAnimator(arrowHead, 250, 0.75f, 0f) }
    private val arrowHead1AnimatorFadeIn by lazy { getAlphaAnimator(arrowHead1, 250, 0f, 0.25f) }
    private val needleAnimatorFadeOut by lazy { getAlphaAnimator(needle, 250, 1f, 0f) }

    private var mGoogleGeoCodingAPIKey: Any? = BuildConfig.GOOGLE_API

    /**
     * Built with this activity at construction. It supplies place parsing, distances, addresses,
     * bearings and the overlay colour lookup used throughout.
     */
    val mapsManager = MapsManager(this)

    /**
     * Receives location updates once bindLocationManager has run and keeps lastLocation current.
     * The !! expects every result to carry a location.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(location: LocationResult) {
            super.onLocationResult(location)
            lastLocation = location.lastLocation!!
        }
    }

    private var mapView: View? = null
    /**
     * Antenna records keyed "panel-<antenna id>", the same keys used in antennaMarker. Every
     * lookup of an antenna's name, service, coordinates, coverage id or area goes through this
     * map.
     */
    private val antennaDataCollection = HashMap<String, AntennaData>()
    /**
     * Keyed "panel-<antennaId of the coverage>", so that checkPos can find an antenna's coverage
     * box with the same panel key it uses for markers.
     */
    private val coverageDataCollection = HashMap<String, CoverageData>()
    /**
     * Map markers per antenna panel key. findClosestMarker measures distances from these marker
     * positions and onMarkerClick tells antenna markers apart by membership here.
     */
    private val antennaMarker = HashMap<String, Marker>()
    /**
     * Overlays drawn per antenna panel key. clearCoverageMap removes them from the map, and
     * resetToDefaultValue resets their transparency.
     */
    private val antennaCoverage = HashMap<String, GroundOverlay>()
    private val imageCoverage = HashMap<String, Bitmap>()
    /**
     * Nearby candidate antennas, each a map of "panelId", "antennaId", "antenna" and
     * "distanceMarker" strings. findClosestMarker leaves the list sorted nearest first and at most
     * five long.
     */
    private val closestMarker = ArrayList<HashMap<String, String>>()

    /**
     * The camera target is held inside this box by onMapReady, so panning cannot leave it.
     */
    private val mapBounds = LatLngBounds(
        LatLng(-12.3599874813, 93.2930261576), LatLng(7.47982086834, 143.03385176)
    )

    /**
     * "panel-0" means no antenna is chosen. Any other value is a key into the antenna, marker and
     * coverage maps.
     */
    private var panelActive = "panel-0"
    /**
     * "0" means no antenna is chosen. Several methods parse it with toInt or parseInt, so it must
     * always hold digits.
     */
    private var antennaActiveId = "0"
    private var areaServiceId = "0"

    /**
     * The compass follows the phone heading only while this is SENSOR_ON. The location button sets
     * it, and a long press or onPause turns it off.
     */
    private var sensorStatus: SensorUnitIndicator = SensorUnitIndicator.SENSOR_OFF
    /**
     * Smoothed sensor vectors written by lowPass. They start at zero, so early headings lean
     * toward zero until the filter settles.
     */
    private var lastAccelerometer: FloatArray = FloatArray(3)
    private var lastMagnetometer: FloatArray = FloatArray(3)
    private var showBorder: Boolean? = true
    /**
     * Every antenna received so far, kept so that resetMarkerAntenna can draw the markers again
     * after mMap.clear() has removed them.
     */
    private val recAntennaData: MutableList<AntennaData> = mutableListOf()
    /**
     * Offset added to DEFAULT_ZOOM by setZoomMap and centMapTo. Each zoom button press changes it
     * by 0.1.
     */
    private var valZoom = 0.1F
    /**
     * Picks the panel that getDetailContent raises. It is false when content is opened from the
     * list and true after a place search.
     */
    private var isDetail: Boolean? = false
    /**
     * rating, order, searchContent and channelId are the four query values that getContentList
     * sends. The filter panel and the channel list set them.
     */
    private var rating: String = ""
    private var order: String = ""
    private var searchContent = ""
    private var channelId = ""

    /**
     * Main-looper handler that drives the once-per-second countdown refresh started in countDown.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Time of the last back press that showed the exit toast. A second press within 2000 ms of it
     * exits.
     */
    private var backPressed: Long = 0

    /**
     * Watches the search field. Non-empty text filters the place suggestions and shows their list,
     * and empty text hides the list. From the third character on, it also sets what the keyboard
     * search key does.
     */
    private val filterTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            if(s.toString() != "") {
                // A new vertical layout manager is set on every text change, before the adapter
                // filters the list.
                findViewById<RecyclerView>(R.id.places_recycler_view).layoutManager = LinearLayoutManager(this@MainActivity, LinearLayoutManager.VERTICAL, false)
                if (::mAutoCompleteAdapter.isInitialized) mAutoCompleteAdapter.filter.filter(s.toString())

                if(findViewById<RecyclerView>(R.id.places_recycler_view).visibility == View.GONE) {
                    findViewById<RecyclerView>(R.id.places_recycler_view).visibility = View.VISIBLE
                }

                // The search-key handler is installed once the text is longer than two characters.
                // Each later change installs an equal handler that replaces the previous one.
                if(s.toString().length > 2) {
                    //clearing the previous auto complete list
                    var queryList = ArrayList<HashMap<String, String>>()

                    findViewById<RecyclerView>(R.id.places_recycler_view).removeAllViews()
                    queryList.clear()

                    // Only IME_ACTION_SEARCH is handled. Returning false for other actions leaves
                    // them to the default behaviour.
                    findViewById<EditText>(R.id.etSearchPlaceDialog).setOnEditorActionListener { view, actionId, _ ->
                        var handled = false
                        //Search the entered place when the search key is pressed
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                            //display loading page
                            findViewById<LinearLayout>(R.id.group_loading).visibility = view.visibility
                            findViewById<LinearLayout>(R.id.llInfo).visibility = view.visibility

                            val geocoder = GeocoderNominatim("com.vallaria.ppi")
                            geocoder.setOptions(false)

                            // Runs in the activity's coroutine scope. Each view update in the
                            // success paths is wrapped in withContext(Dispatchers.Main).
                            async {
                                try {
                                    val query = etSearchPlaceDialog.text.toString()

                                    //check if the entered place is an antenna name
                                    val getAntQuery =
                                        mapsViewModel.selectAntennaByCode(query).await()

                                    if (getAntQuery.isEmpty()) {
                                        //check if the entered place is coordinate
                                        val dataPoint = mapsManager.parsePlace(query)

                                        // A searched place makes getDetailContent raise the detail
                                        // panel instead of the content list.
                                        isDetail = true

                                        if(dataPoint != null) {
                                            withContext(Dispatchers.Main) {
                                                //center map to coordinate
                                                centMapTo(dataPoint, valZoom)

                                                //set marker to coordinate
                                                setLocationMarker(dataPoint)

                                                // setLocationMarker has just set selectedLocation to
                                                // dataPoint, so the !! holds here; the info panel
                                                // view is passed along with the point.
                                                mapsManager.setClimate(dataPoint, mMap!!, selectedLocation!!, findViewById(R.id.llInfo))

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
                                                // The first match whose "lat,lon" string parses wins,
                                                // the most relevant first. For example, with three
                                                // results where the second and third parse, the second
                                                // is used. When none parses, the first match is.
                                                //prefer the first result with a parsable coordinate
                                                val position = queryList.firstOrNull { item ->
                                                    mapsManager.parsePlace(item["full_address"]!!) != null
                                                } ?: queryList[0]

                                                // These strings were built from the address doubles
                                                // just above, so they convert back without loss of
                                                // meaning.
                                                val lat = position["lat"].toString().toDouble()
                                                val lon = position["lon"].toString().toDouble()

                                                //check if entered place is street
                                                if(position["display_name"].toString().toLowerCase(Locale.ROOT).contains("street")) {
                                                    withContext(Dispatchers.Main) {
                                                        //draw polyline to closet coverage
                                                        mapsManager.drawPolylineToClosestCoverage(lat, lon, mMap!!, selectedLocation!!)

                                                    }
                                                } else {
                                                    //center map to coordinate
                                                    withContext(Dispatchers.Main) {
                                                        // Other matches go through the same steps as typed
                                                        // coordinates: move the camera, place the marker,
                                                        // update the info panel, then close the keyboard and
                                                        // the search bars.
                                                        centMapTo(position["full_address"].toString(), valZoom)

                                                        //set marker to coordinate
                                                        setLocationMarker(position["full_address"].toString())

                                                        mapsManager.setClimate(position["full_address"].toString(), mMap!!, selectedLocation!!, findViewById(R.id.llInfo))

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
                                        // An antenna code matched, so the suggestions are hidden
                                        // and the field emptied. An empty field also makes the
                                        // watcher hide the list.
                                        this@MainActivity.findViewById<RecyclerView>(R.id.places_recycler_view).visibility = View.GONE
                                        etSearchPlaceDialog.text.clear()

                                        //center map to antenna name
                                        withContext(Dispatchers.Main) {
                                            // When several antennas share the code, the first
                                            // returned is used. Only the camera and
                                            // selectedLocation move; no marker is placed and no
                                            // route is drawn.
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
                                } catch (e: Exception) {
                                    // A failed lookup, for example offline, ends the search with the
                                    // not-found message.
                                    Log.e("LocSEARCH", "${e.message}")
                                    // A failed lookup, for example a geocoder error, hides the
                                    // loading group and puts the not-found text in the info panel.
                                    findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
                                    findViewById<TextView>(R.id.tvInfo).text =
                                        "Data Tidak Ditemukan Silahkan Coba Cari Lagi ...."
                                }
                            }

                            // Reports the search key as consumed so the keyboard does not act on
                            // it again.
                            handled = true
                        }
                        handled
                    }
                }

            } else {
                // With empty text the suggestion list is hidden, if it is showing.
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

    /**
     * Builds the screen. It scales the marker icons, starts the asynchronous map load whose
     * onMapReady does the first analysis, creates the Places client and sensors, gets the view
     * model, wires every close and action button, starts the countdown and arms the idle timer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // permitAll turns off every StrictMode thread check, so disk and network calls made on the
        // main thread, such as the Geocoder lookups, go unreported.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        setContentView(R.layout.activity_maps)

        // From API 19 on, the window may lay out beyond the screen edges, so content can draw
        // under the system bars.
        if (Build.VERSION.SDK_INT >= 19) {
            this.window
                .setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                )
        }

        // The cast requires the resource to be a bitmap drawable. It is scaled once to 90 by 90
        // pixels for every antenna marker.
        markerAnt = resources.getDrawable(R.drawable.marker_ant).let {
            val bitmap = (it as BitmapDrawable).bitmap
            Bitmap.createScaledBitmap(bitmap, 90, 90, false)
        }

        // Selected-location icon, scaled to 54 by 72 pixels.
        markerLoc = resources.getDrawable(R.drawable.marker_loc).let {
            val bitmap = (it as BitmapDrawable).bitmap
            Bitmap.createScaledBitmap(bitmap, 54, 72, false)
        }

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels

        firebaseAnalytics = Firebase.analytics

        // getMapAsync returns at once; onMapReady runs later, after onCreate, when the map is
        // ready.
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.mapG) as? SupportMapFragment
        mapFragment?.getMapAsync(this)
        // requireView needs the map fragment's view to exist already, which holds for a fragment
        // declared in the layout set just above.
        mapView = mapFragment?.requireView()!!

        // Initialize Places.
        Places.initialize(this, getString(R.string.google_maps_key))
        // Create a new Places client instance.
        placesClient = Places.createClient(this)

        // The compass view that rotateToDegree and rotateToDefault turn.
        navigatorView = findViewById(R.id.compass_view)

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager

        // getDefaultSensor returns null on devices without that sensor. onResume and
        // onSensorChanged act only when both sensors exist.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

        // The view model is created here, before onMapReady can call bindMarkerAntenna, which
        // awaits its antenna data.
        mapsViewModel = ViewModelProviders.of(this, mapsViewModelFactory).get(MapsViewModel::class.java)

        materialSearchBarActionUI()

        navMapLegendActionUi()

        navAreaOfServiceListActionUi()

        navMenuActionUi()

        // The location button clears the previous result, turns the compass on, then asks for the
        // current location, which leads to the full analysis.
        ivBtnPosition.setOnClickListener {
            group_loading.visibility = View.VISIBLE

            resetToDefaultValue()

            sensorStatus = SensorUnitIndicator.SENSOR_ON

            getCurrentLocation()
        }

        ivLegend.setOnClickListener {
            getLegend()
        }

        resetLayoutUI()

        countDown()

        splashAppName.text = "V${BuildConfig.VERSION_NAME}"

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

        // Besides hiding the detail panel, this restores its full-size layout and clears its
        // title, text and image, so the next opening starts blank with the image spinner showing.
        ivCloseDetail.setOnClickListener {
            findViewById<MaterialButton>(R.id.btnTweet).visibility = View.VISIBLE

            val paramsDialog = llDetail.layoutParams as ConstraintLayout.LayoutParams

            paramsDialog.height = ConstraintLayout.LayoutParams.MATCH_PARENT
            paramsDialog.width = ConstraintLayout.LayoutParams.MATCH_PARENT
            paramsDialog.setMargins(0, 0, 0, 0)
            llDetail.layoutParams = paramsDialog

            slideDown(llDetail)

            llContent.scrollTo(0, 0)
            tvTitle.text = ""
            tvDesc.text = ""
            ivImage.setImageResource(android.R.color.transparent)
            ivImage.visibility = View.GONE
            findViewById<ProgressBar>(R.id.pbImage).visibility = View.VISIBLE
        }

        // Closing the content list also stops its pull-to-refresh indicator.
        ivCloseContent.setOnClickListener {
            slideDown(llContent)

            swipeRefreshContentLayout.isRefreshing = false
        }

        ivFilter.setOnClickListener {
            getFilterContent()
        }

        ivCloseFilter.setOnClickListener {
            slideDown(llFilter, 200)
        }

        // Clears every field of the content detail and shows its image spinner again, so stale
        // data does not flash when another item opens.
        ivCloseDetailContent.setOnClickListener {
            slideDown(llDetailContent)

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

        // Handler() binds to the looper of the current thread, which is the main thread inside
        // onCreate.
        this.timeoutHandler = Handler()
        this.interactionTimeoutRunnable = Runnable {
        }

        startHandler()
    }


    private fun onDetailClose(view: View) {
        val llDetail = findViewById<RelativeLayout>(R.id.llDetail)
        llDetail.slideDown()
    }

    private fun onContentClose(view: View) {
        val llContent = findViewById<RelativeLayout>(R.id.llContent)
        llContent.slideDown()
        val llChannel = findViewById<RelativeLayout>(R.id.llChannel)
        llChannel.slideUp()
    }

    private fun onFilterClick(view: View) {
        getFilterContent()
    }

    private fun onFilterClose(view: View) {
        val llFilter = findViewById<RelativeLayout>(R.id.llFilter)
        llFilter.slideDown()
        val llContent = findViewById<RelativeLayout>(R.id.llContent)
        llContent.slideUp()
    }

    private fun onDetailContentClose(view: View) {
        val llDetailContent = findViewById<RelativeLayout>(R.id.llDetailContent)
        llDetailContent.slideDown()
    }

    private fun exitApp(): Nothing = exitProcess(0)

     /**
      * Every touch or key press restarts the idle timeout.
      */
     override fun onUserInteraction() {
        super.onUserInteraction()
        resetHandler()
    }

    /**
     * Removing the pending runnable before posting again keeps at most one pending, so the timeout
     * always counts from the latest interaction.
     */
    fun resetHandler() {
        timeoutHandler?.removeCallbacks(interactionTimeoutRunnable!!)
        timeoutHandler?.postDelayed(interactionTimeoutRunnable!!, timeout)
    }

    /**
     * Posts the first timeout. It relies on timeoutHandler and interactionTimeoutRunnable, both
     * set in onCreate just before it is called.
     */
    fun startHandler() {
        timeoutHandler?.postDelayed(interactionTimeoutRunnable!!, timeout)
    }

    /**
     * Starts a once-per-second refresh of the countdown text in the drawer.
     */
    fun countDown(){
        val dialogBuilder = Dialog(this)
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogBuilder.setContentView(R.layout.countdown_dialog)
        dialogBuilder.setCancelable(true)
        val window: Window? = dialogBuilder.window
        val wlp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        wlp.copyFrom(window!!.attributes)
        wlp.width = WRAP_CONTENT
        wlp.height = WRAP_CONTENT

        dialogBuilder.findViewById<AppCompatButton>(R.id.bt_cancel).setOnClickListener {
            dialogBuilder.dismiss()
        }

        // Refresh the countdown text once per second
        handler.post(object : Runnable {
            override fun run() {
                // The runnable posts its next run before updating the text, so the loop continues
                // for as long as the handler has it queued.
                handler.postDelayed(this, 1000)
                updateTime()

            }
        })
    }

    /**
     * Splits the time left until the event into days, hours, minutes and seconds. For a difference
     * of 90061000 ms: 90061000 / 86400000 = 1 day, 90061000 / 3600000 = 25, % 24 = 1 hour, 1501 %
     * 60 = 1 minute, 90061 % 60 = 1 second.
     */
    fun updateTime(){
        val currentDate = Calendar.getInstance()
        val eventDate = Calendar.getInstance()

        //Set Expire Date for Countdown
        eventDate[Calendar.YEAR] = 2022
        eventDate[Calendar.MONTH] = 10
        eventDate[Calendar.DAY_OF_MONTH] = 2

        eventDate[Calendar.HOUR_OF_DAY] = 4
        eventDate[Calendar.MINUTE] = 59
        eventDate[Calendar.SECOND] = 59

        eventDate.timeZone = TimeZone.getTimeZone("GMT");
        // After the event the difference is negative and every part turns negative, but endEvent
        // then replaces the text.
        val difference: Long = eventDate.timeInMillis - currentDate.timeInMillis
        val days: Long = difference / (24 * 60 * 60 * 1000)
        val hours: Long = difference / (60 * 60 * 1000) % 24
        val minutes: Long = difference / (60 * 1000) % 60
        val seconds: Long = difference / 1000 % 60

        findViewById<TextView>(R.id.tvCountDrawer).text = "$days hari $hours Jam $minutes Menit $seconds Detik"
        endEvent(currentDate, eventDate)
    }

    /**
     * Once the current time reaches the event time, the countdown text is replaced by the welcome
     * text.
     */
    private fun endEvent(currentdate: Calendar, eventdate: Calendar){
        if (currentdate.time.compareTo(eventdate.time)>=0){
            findViewById<TextView>(R.id.tvCountDrawer).text = "Selamat Datang Sinyal TV Digital!"
            handler.removeMessages(0)
        }

    }

    /**
     * Registers both sensors at game rate only when both exist, because the heading needs both
     * readings. onPause undoes this.
     */
    override fun onResume() {
        super.onResume()
        accelerometer.also { sensor:Sensor? ->
            magnetometer.also { mfm: Sensor? ->
                if(sensor!= null && mfm != null ) {
                    sensorManager.registerListener(this,sensor, SensorManager.SENSOR_DELAY_GAME)
                    sensorManager.registerListener(this,mfm, SensorManager.SENSOR_DELAY_GAME)
                }
            }
        }
    }

    /**
     * Turns the compass off before unregistering the sensors, so it stays off after a resume until
     * the location button is pressed again.
     */
    override fun onPause() {
        super.onPause()
        sensorStatus =SensorUnitIndicator.SENSOR_OFF
        accelerometer.also { sensor:Sensor? ->
            magnetometer.also { mfm: Sensor? ->
                if(sensor!= null && mfm != null ) {
                    sensorManager.unregisterListener(this,sensor)
                    sensorManager.unregisterListener(this,mfm)
                }
            }
        }
    }

    /**
     * Menu, zoom-in and zoom-out buttons of the top search bar.
     */
    private fun materialSearchBarActionUI() {
        findViewById<ImageView>(R.id.ivMenu)
            .setOnClickListener { toggleDrawer(null) }
        findViewById<ImageView>(R.id.ivZoomIn)
            .setOnClickListener { setZoomMap(true) }
        findViewById<ImageView>(R.id.ivZoomOut)
            .setOnClickListener { setZoomMap(false) }
    }

    private fun navMenuActionUi() {
        drawerLayout = findViewById(R.id.drawer_layout)
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            override fun onDrawerOpened(drawerView: View) {}

            // Closing the drawer makes the menu item stored in menuDrawerId non-checkable, when
            // one is stored.
            override fun onDrawerClosed(drawerView: View) {
                menuDrawerId?.isCheckable = false
            }

            override fun onDrawerStateChanged(newState: Int) {}
        })
        navigationView = findViewById(R.id.navigationView)
        // Each menu item opens its screen, then toggleDrawer closes the open drawer. Returning
        // true marks the item as handled.
        navigationView.setNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_perangkat -> startActivity(Intent(this, PerangkatActivity::class.java))

                R.id.nav_guide -> startActivity(Intent(this, GuideActivity::class.java))

                R.id.nav_faq -> startActivity(Intent(this, FaqActivity::class.java))

                R.id.nav_info -> startActivity(Intent(this, InformationActivity::class.java))

                R.id.nav_news -> startActivity(Intent(this, NewsActivity::class.java))

                // Chooses the antenna panel the same way getAreaOfService does: with "panel-0"
                // active but antennaActiveId "12", the key becomes "panel-12". The area extra is
                // added only when that key has an antenna record.
                R.id.nav_contact -> {
                    var keyDataPanel: String = panelActive

                    val intent = Intent(this, ContactActivity::class.java)
                    if(panelActive == "panel-0" && antennaActiveId.toInt() > 0) {
                        keyDataPanel = "panel-${antennaActiveId.toInt()}"
                    }

                    antennaDataCollection[keyDataPanel]?.let { data ->
                        intent.putExtra("areaServiceId", data.areaServiceId)
                    }
                    startActivity(intent)

                }
            }
            toggleDrawer(null)
            true
        }
    }

    /**
     * Styles the map, keeps the camera inside mapBounds, hides the built-in buttons and routes
     * marker, long-press and info-window events here. It then loads the antennas and starts the
     * first location lookup.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap?.let {
            it.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_json))
            it.setLatLngBoundsForCameraTarget(mapBounds)
            it.uiSettings.isMyLocationButtonEnabled = false
            it.uiSettings.isZoomControlsEnabled = false
            it.setOnMarkerClickListener(this)
            it.setOnMapLongClickListener(this)
            it.setOnInfoWindowClickListener(this)
        }

        // With permission, location updates start and the blue location dot is shown. Otherwise
        // the request is made, and onRequestPermissionsResult does the same once it is granted.
        if(hasLocationPermission()) {
            bindLocationManager()
            mMap?.let { it.isMyLocationEnabled = true }
        } else {
            requestLocationPermission()
        }

        // Antenna loading starts before the location lookup; onLastLocation keeps retrying until
        // the markers are on the map.
        bindMarkerAntenna()
        getCurrentLocation()
        // Turns area borders off or on. A non-null tag makes the listener skip one change and
        // clear the tag.
        findViewById<Switch>(R.id.swArea)
            .setOnCheckedChangeListener { _, isChecked ->
                if (findViewById<Switch>(R.id.swArea).tag != null) {
                    findViewById<Switch>(R.id.swArea).tag = null
                    return@setOnCheckedChangeListener
                }

                if (!isChecked) {
                    findViewById<TextView>(R.id.tvSwArea).text = "Off"
                    // mMap.clear() removes every marker, line, polygon and overlay. The antenna
                    // markers and the selected point with its route and overlay are then drawn
                    // again, which needs an earlier analysis to have set selectedLocation,
                    // coverageItem and bitmapOverlay.
                    mMap!!.clear()
                    resetMarkerAntenna()
                    resetCurrentLocation()
                    showBorder = false
                    Toast.makeText(applicationContext, "Batas area tidak ditampilkan", Toast.LENGTH_SHORT).show()
                } else {
                    findViewById<TextView>(R.id.tvSwArea).text = "On"
                    // Draws the service-area outlines again.
                    bindServiceAntenna()
                    showBorder = true
                    Toast.makeText(applicationContext, "Batas area ditampilkan", Toast.LENGTH_SHORT).show()
                }
            }


        findViewById<ImageView>(R.id.ivBtnMux)
            .setOnClickListener { getListMux() }

        findViewById<ImageView>(R.id.ivBtnChannel)
            .setOnClickListener { getListChannel() }

        // Tapping the search field hides the top bar, arms the back arrow to bring it back and
        // close the search panel, then opens the search panel.
        findViewById<EditText>(R.id.etSearchPlace)
            .setOnClickListener {
                findViewById<LinearLayout>(R.id.llSearchTop).visibility = View.GONE
                findViewById<ImageView>(R.id.ivBack)
                    .setOnClickListener {
                        findViewById<LinearLayout>(R.id.llSearchTop).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.llSearch).slideDown()
                        findViewById<RelativeLayout>(R.id.llDialog).slideUp()
                    }
                getListSearch()
            }
    }

    /**
     * Antenna markers get the simple info window, and any other marker gets the window listing
     * nearby antennas. The adapter is set before showInfoWindow because the map uses whichever
     * adapter is current. Returning true stops the default click handling.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        if (!marker.isInfoWindowShown) {
            if (antennaMarker.containsValue(marker)) {
                val customInfoWindows = SimplyInfoWindowsAdapter(this)
                mMap?.setInfoWindowAdapter(customInfoWindows)
                marker.showInfoWindow()
            }
            else {
                val customInfoWindows = CustomInfoWindowsAdapter(this, closestMarker.toClosestAntennaList())
                mMap?.setInfoWindowAdapter(customInfoWindows)
                marker.showInfoWindow()
            }
        }
        return true
    }

    /**
     * A long press analyses the pressed point, like the location button, but with the compass left
     * off.
     */
    override fun onMapLongClick(latLng: LatLng) {
        val mapViewIndicator: LinearLayout = findViewById(R.id.group_loading)
        mapViewIndicator.visibility = View.VISIBLE
        resetToDefaultValue()
        sensorStatus = SensorUnitIndicator.SENSOR_OFF
        selectedLocation = latLng
        Log.d("selectedLocation long", latLng.toString())
        placeCurrentMarkerOnMap()
    }

    /**
     * Only the selected-location window reacts. It opens a dialog listing the nearby antennas, and
     * picking one reroutes to it.
     */
    override fun onInfoWindowClick(marker: Marker) {
        if (!antennaMarker.containsValue(marker)) {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.change_route_dialog)
            val frameListView = dialog.findViewById<RecyclerView>(R.id.route_list)
            if (closestMarker.isNotEmpty()) {
                initInfoWindowsRecycleView(closestMarker.toClosestAntennaList(), frameListView, dialog)
            }
            dialog.show()
        }
    }

    /**
     * Removes old antenna markers and overlays, then observes the antenna data on the main thread.
     * Each "ok" emission adds markers and coverage records; a failure shows a warning dialog with
     * its message.
     */
    private fun bindMarkerAntenna() = launch(Dispatchers.Main) {
        clearAntennaMap()
        try {
            val antennaData = mapsViewModel.antenna.await()
            antennaData?.observe(
                this@MainActivity,
                Observer { response ->
                    Log.d("observe", "nothing")
                    if (response == null) {
                        return@Observer
                    }
                    if (response.status == "ok") {
                        toMarkerAntenna(response.dataSource)
                        toDataListCoverage(response.coverageSource)
                    }
                })
        } catch (e: Exception) {
            e.message?.let { ErrorHandle.showWarningDialog(this@MainActivity, it) }
        }
    }

    /**
     * Adds each antenna to recAntennaData, puts a marker at its coordinates, and files both marker
     * and record under "panel-<id>". The map must be ready because of marker!!, which holds since
     * this runs from onMapReady.
     */
    private fun toMarkerAntenna(antennaData: List<AntennaData>) {
        antennaData.forEach {
            recAntennaData.add(it)
            val antennaPosition = LatLng(it.latitude.toDouble(), it.longitude.toDouble())
            val antennaFrameOption = MarkerOptions()
                .position(antennaPosition)
                .title(it.name)
            if (it.service == "Digital") {
                antennaFrameOption.icon(BitmapDescriptorFactory.fromBitmap(markerAnt!!))
            } else {
                antennaFrameOption.icon(BitmapDescriptorFactory.fromBitmap(markerAnt!!))
            }
            val marker = mMap
                ?.addMarker(antennaFrameOption)
            antennaMarker.put("panel-" + it.id, marker!!)
            antennaDataCollection["panel-" + it.id] = it

        }
    }

    /**
     * Draws the markers again from recAntennaData after the map is cleared. The new markers
     * replace the old ones under the same keys, and antennaDataCollection is left as it is.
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

    /**
     * Files each coverage record under its antenna's panel key, so that a later record for the
     * same antenna replaces the earlier one.
     */
    private fun toDataListCoverage(coverageData: List<CoverageData>) {
        coverageData.forEach {
            coverageDataCollection["panel-" + it.antennaId] = it
        }
    }

    /**
     * Removes the last drawn outline, then observes the service areas. Each "ok" emission draws
     * one polygon per area.
     */
    private fun bindServiceAntenna() = launch(Dispatchers.Main) {
        clearServiceAntennaMap()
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

    /**
     * Joins the area's points in order into a black, dashed outline 3 pixels wide. currentPolygon
     * ends up holding only the most recently drawn polygon.
     */
    private fun toServiceAntenna(serviceData: List<ServiceCoord>) {
        val frameQueue: ArrayList<LatLng> = ArrayList()
        serviceData.forEach {
            frameQueue.add(LatLng(it.lat.toDouble(), it.lng.toDouble()))
        }
        val frameStyled = listOf<PatternItem>(
                Dash(10f), Gap(10f)
        )
        currentPolygon = mMap!!.addPolygon(
                PolygonOptions().addAll(frameQueue)
                        .strokeWidth(3F)
                        .strokeColor(Color.BLACK)
                        .strokePattern(frameStyled)
        )
    }

    /**
     * Requests content for the current channelId, search text, rating and order. Each emission
     * rebuilds the list, switches between the list and the no-data text, and hides the loading
     * group.
     */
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
                // Kept separately from the adapter items built below, which come from a second
                // mapping of the same data.
                listContent = response.data?.let { toContentList(it, it.size) }

                // A null or empty result shows the no-data text in place of the list.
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
                group.visibility = View.GONE
            })

    }

    /**
     * descending is local to each call and starts false, so the first tap on the sort icon after
     * opening the filter sets order to "desc".
     */
    private fun getRatingList() = launch(Dispatchers.Main) {
        var descending = false
        val responseRating = mapsViewModel.ratingList()
        responseRating?.observe(this@MainActivity, { response ->
            if (response == null) return@observe
            // Each opening adds an observer to the shared rating data, so every emission replaces
            // the options rather than adding to them.
            findViewById<RadioGroup>(R.id.rgFilter).removeAllViews()
            // Captured by the radio buttons and the filter button from the same emission, so the
            // button reads the option tapped last.
            var idRating = 0
            var filterTitle = ""
            if (!response.data.isNullOrEmpty())
                response.data.forEach { data ->
                    val rdbtn = RadioButton(this@MainActivity)
                    rdbtn.id = View.generateViewId()
                    rdbtn.text = data.description
                    // The tag holds the rating's id, and filterTitle copies the tag, so rating is
                    // sent as that id and not as the visible description. With no option tapped,
                    // rating becomes "".
                    rdbtn.tag = data.id
                    rdbtn.setOnClickListener {
                        idRating = it.id
                        filterTitle = it.tag.toString()
                    }
                    findViewById<RadioGroup>(R.id.rgFilter).addView(rdbtn)
                }

            // Each tap flips order between "asc" and "desc" and changes the icon tint to match.
            findViewById<ImageView>(R.id.ivSort).setOnClickListener {
                if (descending) {
                    order = "asc"
                    descending = false
                    findViewById<ImageView>(R.id.ivSort).setColorFilter(
                        ContextCompat.getColor(
                            this@MainActivity,
                            R.color.red_500
                        )
                    )
                } else {
                    order = "desc"
                    descending = true
                    findViewById<ImageView>(R.id.ivSort).setColorFilter(
                        ContextCompat.getColor(
                            this@MainActivity,
                            R.color.grey_60
                        )
                    )
                }
            }

            // Applies the filter: it reads the search text and the chosen rating, reloads the
            // content list, and swaps the filter panel for the content panel.
            findViewById<AppCompatButton>(R.id.btnFilter).setOnClickListener {
                findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE
                searchContent = findViewById<EditText>(R.id.et_search).text.toString()
                rating = filterTitle
                getContentList()
                slideDown(findViewById<RelativeLayout>(R.id.llFilter))
                slideUp(findViewById<RelativeLayout>(R.id.llContent))
            }
            findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
        })
    }

    /**
     * A null list leaves the view untouched. Otherwise a new adapter replaces the old one, and a
     * tap on an item opens its detail with isDetail false; the loading group hides 1000 ms after
     * any tap.
     */
    private fun initContentRecycleView(items: List<ContentItem>?) {
        items?.let {
            val adapter = GroupAdapter<GroupieViewHolder>()
            adapter.addAll(it)
            val recyclerView = findViewById<RecyclerView>(R.id.rvContent)
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = adapter
            adapter.setOnItemClickListener { item, _ ->
                findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE
                if (item is ContentItem) {
                    isDetail = false
                    getDetailContent(item.contentBroadcastData.id)
                }
                Handler().postDelayed({
                    findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
                }, 1000)
            }
        }
    }

    private fun toContentList(
        contentData: List<ContentBroadcastData>,
        size: Int
    ): List<ContentItem> {
        return contentData.map {
            ContentItem(it, this)
        }
    }

    /**
     * Loads the channels of one antenna. The header uses the record under panelActive; when none
     * exists, channel.toString() on null gives "null", which is passed to every channel item.
     */
    private fun getChannelAntennaList(antennaId: Int) = launch(Dispatchers.Main) {
        val responseChannelAntenna = mapsViewModel.channelAntennaList(antennaId)
        responseChannelAntenna?.observe(this@MainActivity, { response ->
            if (response == null) return@observe
            val areaService = antennaDataCollection[panelActive]
            if (areaService != null)
                findViewById<TextView>(R.id.transmitterValue).text = "Wilayah Layanan " + areaService.areaService
            val data = areaService?.channel.toString()
            response.dataSource?.let {
                initChannelRecycleView(toChannelList(it, data))
                // Shows how many channels came back, for example "(7)".
                findViewById<TextView>(R.id.antenna_info_total).text = "(" + it.size + ")"
            }

            findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
        })
    }

    /**
     * Tapping a channel stores its id as the content filter and opens the content list for it.
     */
    private fun initChannelRecycleView(items: List<ChannelItem>?) {
        items?.let {
            val adapter = GroupAdapter<GroupieViewHolder>()
            adapter.addAll(it)
            val recyclerView = findViewById<RecyclerView>(R.id.channelRecyclerView)
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = adapter
            adapter.setOnItemClickListener { item, _ ->
                findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE
                if (item is ChannelItem) {
                    channelId = item.channelData.channelId
                    this.getListContent()
                }
                Handler().postDelayed({
                    findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
                }, 1000)
            }
        }
    }

    private fun toChannelList(channelData: List<ChannelData>, data: String): List<ChannelItem> {
        return channelData.map {
            ChannelItem(it, data, this)
        }
    }

    private fun getAreaOfService(antennaId: Int) {
        var panelId = panelActive
        // With the default panel active, use the panel of the given antenna instead
        if (panelId == "panel-0" && antennaId > 0) {
            panelId = "panel-$antennaId"
        }
        // Without a record for the panel nothing is shown. With one, both the population list and
        // the mux list are requested for its area id.
        val areaService = antennaDataCollection[panelId]
        if (areaService != null) {
            findViewById<TextView>(R.id.areaServiceValueMux).text =
                "Wilayah Layanan " + areaService.areaService
            getAreaPopulation(areaService.areaServiceId.toInt())
            getMuxList(areaService.areaServiceId.toInt())
        }
    }

    /**
     * The cities of the service area with their populations, above its mux list.
     */
    private fun getAreaPopulation(areaId: Int) = launch(Dispatchers.Main) {
        // Each emission builds a fresh adapter of city items. A null response or dataSource leaves
        // the list as it was.
        mapsViewModel.areaOfServiceList(areaId).observe(this@MainActivity, { response ->
            response?.dataSource?.let { area ->
                findViewById<RecyclerView>(R.id.cityRecyclerView).apply {
                    layoutManager = LinearLayoutManager(this@MainActivity)
                    adapter = GroupAdapter<GroupieViewHolder>().apply { addAll(area.population.map(::AreaItem)) }
                }
            }
        })
    }

    /**
     * Loads the muxes of a service area, keeps them in listMuxArea, fills the area list, then
     * refreshes the mux card.
     */
    private fun getMuxList(areaId: Int) = launch(Dispatchers.Main) {
        val responseMux = mapsViewModel.muxList(areaId)
        responseMux?.observe(this@MainActivity, { response ->
            if (response == null) return@observe
            // Every item receives the list size. getDetailMux reads this field with !!, so it
            // needs a non-null dataSource here.
            listMuxArea = response.dataSource?.let { it.toMuxList(it.size) }
            initAreaRecycleView(response.dataSource?.let { it.toMuxList(it.size) })
            // The mux card is filled once the mux list has arrived.
            getDetailMux()
        })
    }

    /**
     * Tapping a mux asks for confirmation. On "Ok" the content panel hides, the mux card
     * refreshes, the mux detail panel stays up, and the detail list scrolls to the tapped item's
     * index.
     */
    private fun initAreaRecycleView(items: List<MuxItem>?) {
        items?.let {
            val adapter = GroupAdapter<GroupieViewHolder>()
            adapter.addAll(it)
            val recyclerView = findViewById<RecyclerView>(R.id.areaRecyclerView)
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = adapter
            adapter.setOnItemClickListener { item, _ ->
                if (item is MuxItem) {
                    val dialog = AlertDialog.Builder(this)
                    dialog.apply {
                        setMessage("Lihat detail Konten?")
                        setPositiveButton("Ok") { _, _ ->
                            findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.llContent).visibility = View.GONE
                            getDetailMux()
                            activateSlidingUpPersistent(true)
                            findViewById<RelativeLayout>(R.id.llDetailMux).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
                            listMuxArea?.let { it1 -> initMuxRecycleView(it1, item.index) }
                        }
                        setNegativeButton("Batal") { _, _ -> }
                    }
                    val alertDialog: AlertDialog = dialog.create()
                    alertDialog.show()
                }

            }
        }
    }

    private fun onAreaItemClick(item: Item<*>, view: View) {
        findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE

        when (item) {

            is MuxItem -> {
                Log.d("closest A", item.muxList.name + "|" +item.muxList.antennaId)
                 routeToClosestClick(item.muxList.antennaId)
            }
        }
        Handler().postDelayed({
            findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
        }, 1000)
    }
    /**
     * Every item receives the same size, the length of the whole list.
     */
    private fun List<MuxList>.toMuxList(size: Int): List<MuxItem> {
        return this.map { MuxItem(it, size, this@MainActivity) }
    }

    /**
     * Moves the zoom offset by 0.1 per press and animates to DEFAULT_ZOOM plus the offset, centred
     * on the device location rather than the selected point. Three zoom-in presses from 0.1 give
     * an offset of about 0.4.
     */
    fun setZoomMap(add : Boolean) {
        if (add){
            valZoom += 0.1f
        } else {
            valZoom -= 0.1f
        }
        var cameraPosition = LatLng(lastLocation.latitude, lastLocation.longitude)
        mMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition, DEFAULT_ZOOM + valZoom))
    }
    /**
     * Without permission it only asks for it. Otherwise it reads the last known location twice:
     * one listener runs the analysis, the other logs the locality of the same fix.
     */
    private fun getCurrentLocation() {
        if (!hasLocationPermission()) {
            requestLocationPermission()
        } else {
            fusedLocationClient.lastLocation.addOnSuccessListener(this, ::onLastLocation)
           fusedLocationClient.lastLocation.addOnCompleteListener(this) { task ->
               logGeocodedLocality(task)
            }
        }
    }

    /**
     * Makes the fix the selected point and saves its short address for the search placeholder. If
     * the antenna markers are not loaded yet, it tries again every 3000 ms until they are. A null
     * fix shows a toast and hides loading.
     */
    private fun onLastLocation(location: Location?) {
        location?.let {
            lastLocation = it
            val currentLatLng = LatLng(it.latitude, it.longitude)
            selectedLocation = currentLatLng
            Log.d("selectedLocation A", selectedLocation.toString())
            val simpleAddress = mapsManager.getSimpleAddress(selectedLocation!!)
            Log.e("placeholderSearch", simpleAddress)
            Preferences(this).save("placeholderSearch", simpleAddress)

            if (antennaMarker.isNotEmpty() && selectedLocation != null) {
                mMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, DEFAULT_ZOOM))
               // Markers exist, so the selected marker can be placed and the closest antenna
               // searched.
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

    /**
     * Reverse-geocodes the fix to one address and logs its admin area. A null result skips the
     * lookup.
     */
    private fun logGeocodedLocality(task: Task<Location>) {
        val result = task.result
        result?.let {
            val geocoder = Geocoder(this, Locale.getDefault())
            val addresses = geocoder.getFromLocation(result.latitude, result.longitude, 1)
            // Log the locality; the geocoder may know no address for the point
            Log.e("placeholderSearch", "Locality\n" + addresses?.firstOrNull()?.adminArea)
        }
    }

    /**
     * Returns the admin area of the first address for the point, looked up with language tag "ID".
     * A null list, an empty list or any exception gives "".
     */
    fun getCompleteAddressString(
        latLng: LatLng
    ): String {
        var strAdd = ""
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
        return strAdd
    }
    /**
     * Draws the selected point's marker again after mMap.clear(), together with the stored route
     * line and the last coverage overlay at the saved opacity. The overlay's transparency is
     * progress / 10, so a saved value of 3 gives 0.3.
     */
    fun resetCurrentLocation() {
        val markerOptions = MarkerOptions()
            .position(selectedLocation!!)
            .title("SELECTED LOCATION")
            .snippet(mapsManager.getAddress(selectedLocation!!))
            .icon(BitmapDescriptorFactory.fromBitmap(markerLoc!!))

        currentMarker = mMap?.addMarker(markerOptions)!!

        // Redraw Line
        recClosestAntenna?.let {
            // Directions.
            addDirection(selectedLocation!!, it)
        }

        var imageBitmap = BitmapDescriptorFactory.fromBitmap(bitmapOverlay!!)
        Log.d("distances 7C", imageBitmap.toString())
        val sw = LatLng(coverageItem?.south!!.toDouble(), coverageItem?.west!!.toDouble())
        val ne = LatLng(coverageItem?.north!!.toDouble(), coverageItem?.east!!.toDouble())
        val bounds = LatLngBounds(sw, ne)
        Log.d("distances 7D", bounds.toString())
        val progress = Preferences(this@MainActivity).getValueInt("value")
        findViewById<SeekBar>(R.id.barOpacity).setProgress(progress, true)
        // Groundoverlay new
        var groundImage = GroundOverlayOptions()
            .image(imageBitmap)
            .positionFromBounds(bounds)
            .transparency(progress.toFloat() / 10)
            .clickable(true)
        thisOverlay = mMap?.addGroundOverlay(groundImage)
    }
    /**
     * Adds the selected-location marker with its address as the snippet, then looks for the
     * closest antenna. selectedLocation must be set first.
     */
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
        // Measures distance only to "Digital" antennas and tracks the nearest overall. Those
        // within 0..150 become candidates, which are sorted, cut to five and kept only if their
        // coverage box contains the point. Example: antennas at 40, 90 and 200 give two
        // candidates; if the box of the 40 one misses the point, only the 90 one is left.
        val distances = ArrayMap<String, Double>()
        val location: LatLng? = this.selectedLocation
        // This local name hides the list field of the same name, which the code below reaches as
        // this.closestMarker.
        var closestMarker: String = "panel-0"
        // Cleared to "panel-0" at the start, so a run that finds no antenna leaves nothing chosen.
        panelActive = closestMarker
        if (antennaMarker.isNotEmpty() && location != null) {
            this.closestMarker.clear()
            antennaMarker.forEach { (key, value: Marker) ->
                    val ds = antennaDataCollection.get(key)
                    if (ds?.service == "Digital") {
                        distances[key] = mapsManager.calculateDistance(location,value.position)
                        // The first digital antenna becomes the nearest. A later one replaces it
                        // only when strictly closer, so with equal distances the one met first in
                        // map order stays.
                        if (closestMarker != "panel-0") {
                            if (distances[key]!! < distances[closestMarker]!!) {
                                closestMarker = key
                            }
                        } else {
                            closestMarker = key
                        }
                        // The cut-off uses the same distance value the detail panel later shows
                        // with "Km".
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
                // Distances are stored as strings, so they are parsed back to doubles for sorting,
                // nearest first.
                this.closestMarker.sortWith(compareBy<HashMap<String, String>> { it["distanceMarker"]?.toDouble() })
                Log.d("distances 2A", this.closestMarker.size.toString())

                // Clearing the sub-list from index 5 removes every entry after the fifth from the
                // list itself.
                if (this.closestMarker.size > 5){
                    this.closestMarker.subList(5, this.closestMarker.size).clear()
                }
                val idx2Remove = ArrayList<HashMap<String, String>>()

                this.point = mMap?.projection?.toScreenLocation(location)
               // Candidates whose coverage box misses the point are collected first and removed
               // after the loop, because the list cannot change while it is being iterated.
               for (mark in this.closestMarker) {
                   if (!checkPos(mark["panelId"]!!, location)){
                       idx2Remove.add((mark))
                   }
                   clearCoverageMap()

               }
                for (idx  in idx2Remove){
                    this.closestMarker.remove(idx)
                }
                idx2Remove.clear()

                // The nearest antenna overall is passed even when it was dropped above;
                // routeToClosest turns it into an index in the remaining list through
                // findIndexByDistance.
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
        isPassDirection = false
        Log.d("distances 3", closestMarker)
        clearClosestMarker()
        removePolyline()
        Log.d("distances 3", this.closestMarker.size.toString())
        if (this.closestMarker.isNotEmpty()) {
            // The index of the list entry that findIndexByDistance picks for the given key. The
            // entry's panel id, not the passed key, drives everything below.
            val closestIndex = mapsManager.findIndexByDistance(closestMarker, this.closestMarker)
            val panelId = this.closestMarker[closestIndex]["panelId"]!!
            Log.d("distances 3A", panelId)
            val distanceMarker = this.closestMarker[closestIndex]["distanceMarker"]!!
            Log.d("distances 3B", distanceMarker)

            var userLatLng = LatLng(
                selectedLocation!!.latitude,
                selectedLocation!!.longitude
            )
            // Taken from the antenna's marker, which must exist for that panel id because of the
            // !!.
            var antennaLatLng = LatLng(
                antennaMarker[panelId]?.position!!.latitude,
                antennaMarker[panelId]?.position!!.longitude
            )
            // Kept so `resetCurrentLocation` can redraw the same route later.
            recClosestAntenna = antennaLatLng

            Log.d("distances 4", antennaMarker[panelId]?.title.toString())
            addDirection(userLatLng, antennaLatLng)

            // Both values are set before imageProcessingColor and getAreaOfService, which read
            // them.
            panelActive = panelId
            antennaActiveId = this.closestMarker[closestIndex]["antennaId"]!!


            if (panelId != "panel-0") {
                clearCoverageMap()

                Log.d("distances 4A", antennaLatLng.toString())
                imageProcessingColor(panelActive,distanceMarker,userLatLng,antennaLatLng)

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

    /**
     * Closes every other panel, raises the search panel and attaches the text watcher.
     * Distance-aware suggestions are set up only when a selected point exists.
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

        // Suggestions show their distance from the selected location, so they need one.
        selectedLocation?.let {
            mAutoCompleteAdapter = PlacesAutoCompleteAdapter(this, mapsManager, it, group_loading)
            mAutoCompleteAdapter.setClickListener(this)
            findViewById<RecyclerView>(R.id.places_recycler_view).adapter = mAutoCompleteAdapter
        }
    }


    /**
     * A tapped suggestion becomes the selected point: the camera jumps to it and the search field
     * empties, which hides the suggestion list. The keyboard closes when the field loses focus,
     * and the marker and antenna search follow. The place must carry a LatLng.
     */
    override fun click(place: Place?) {
        findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE

        selectedLocation = place?.latLng

        mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLocation!!, DEFAULT_ZOOM))

        findViewById<LinearLayout>(R.id.llSearchTop).visibility = View.VISIBLE

        findViewById<EditText>(R.id.etSearchPlaceDialog).text.clear()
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
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Loads the channels of the active antenna and raises the channel panel, closing every other
     * panel.
     */
    private fun getListChannel() {
        findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE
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

    /**
     * Loads content for the current filters and raises the content panel, closing every other
     * panel.
     */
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

    /**
     * Loads the rating options and raises the filter panel, closing every other panel.
     */
    private fun getFilterContent() {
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
     * Loads one content detail. isDetail chooses whether the content list or the detail panel
     * rises under it, and the content detail panel rises in both cases.
     */
    private fun getDetailContent(id: String) {
        findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE
        getDetailContentView(id)
        slideDown(findViewById<RelativeLayout>(R.id.llLegend))
        slideDown(findViewById<RelativeLayout>(R.id.llDialog))
        slideDown(findViewById<RelativeLayout>(R.id.llMux))
        slideDown(findViewById<RelativeLayout>(R.id.llChannel))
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

    /**
     * Raises the mux list panel and closes every other panel. The list itself comes from
     * getMuxList.
     */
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

    /**
     * Raises the legend and closes every other panel.
     */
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

    /**
     * Raises the mux card and fills it from listMuxArea with the mux whose antennaId matches the
     * active antenna; when several match, the last wins. Its button opens the antenna detail
     * panel.
     */
    private fun getDetailMux() {
        val legendPanel = findViewById<RelativeLayout>(R.id.llLegend)
        slideDown(legendPanel)

        val detailPanel = findViewById<RelativeLayout>(R.id.llDetail)
        slideDown(detailPanel)

        val dialogPanel = findViewById<RelativeLayout>(R.id.llDialog)
        slideUp(dialogPanel)

        val muxPanel = findViewById<RelativeLayout>(R.id.llMux)
        slideDown(muxPanel)

        val channelPanel = findViewById<RelativeLayout>(R.id.llChannel)
        slideDown(channelPanel)

        val contentPanel = findViewById<RelativeLayout>(R.id.llContent)
        slideDown(contentPanel)

        val filterPanel = findViewById<RelativeLayout>(R.id.llFilter)
        slideDown(filterPanel)

        val detailContent = findViewById<RelativeLayout>(R.id.llDetailContent)
        slideDown(detailContent)

        val llSearchTop = findViewById<LinearLayout>(R.id.llSearchTop)
        llSearchTop.visibility = View.VISIBLE

        val searchPlace = findViewById<RelativeLayout>(R.id.llSearch)
        slideDown(searchPlace)

        // The button's listener uses this value, so it shows the antenna that was active when
        // getDetailMux last ran.
        val antennaID = Integer.parseInt(antennaActiveId)

        listMuxArea!!.forEach{
            if (it.muxList.antennaId == antennaID.toString()){
                Log.e("imgLogo", Config.url+"/"+ it.muxList.logo )
                // The logo path is appended to Config.url after a slash.
                Glide.with(this).load(Config.url+"/"+it.muxList.logo).into(findViewById<ImageView>(R.id.ivLogoDialog))
                findViewById<TextView>(R.id.tvMuxNameDialog).text = it.muxList.name
                findViewById<TextView>(R.id.tvFreqDialog).text = it.muxList.channel +"/"+ it.muxList.frequency
            }
        }


        val btn = findViewById<AppCompatButton>(R.id.btnDetailMux)
        btn.setOnClickListener {
            val legendPanel = findViewById<RelativeLayout>(R.id.llLegend)
            slideDown(legendPanel)

            val dialogPanel = findViewById<RelativeLayout>(R.id.llDialog)
            slideDown(dialogPanel)

            val detailPanel = findViewById<RelativeLayout>(R.id.llDetail)
            slideUp(detailPanel)

            val muxPanel = findViewById<RelativeLayout>(R.id.llMux)
            slideDown(muxPanel)

            val channelPanel = findViewById<RelativeLayout>(R.id.llChannel)
            slideDown(channelPanel)

            val contentPanel = findViewById<RelativeLayout>(R.id.llContent)
            slideDown(contentPanel)

            val searchPlace = findViewById<RelativeLayout>(R.id.llSearch)
            slideDown(searchPlace)

            val llSearchTop = findViewById<LinearLayout>(R.id.llSearchTop)
            llSearchTop.visibility = View.VISIBLE
            getDetailAntennaMux(antennaID)
        }
    }
    /**
     * Called from getDetailContent with a content id. It fills the title, source mux, text, area,
     * image and rating, then lists the schedules when present.
     */
    private fun getDetailContentView(channelID: String): Job = launch(Dispatchers.Main){
        mapsViewModel.contentDetail(channelID)?.observe(this@MainActivity, Observer {
            val response = it ?: return@Observer
            findViewById<TextView>(R.id.tvTitle).text = response.data?.title
            findViewById<TextView>(R.id.tvMuxName).text = "Sumber MUX :" + response.data?.muxName
            findViewById<TextView>(R.id.tvContent).text = response.data?.content
            findViewById<TextView>(R.id.tvWilName).text = response.data?.areaServiceName
            // Glide shows the fallback drawable when the image fails to load.
            Glide.with(this@MainActivity).load(response.data?.image).error(R.drawable.image_12)
                .into(findViewById<ImageView>(R.id.ivImageDetail))
            findViewById<TextView>(R.id.tvRatingDialog).text = response.data?.rating

            response.data?.schedules?.let { initRecycleScheduleView(toScheduleList(it)) }

        })
    }

    /**
     * A null list leaves the schedule view untouched.
     */
    private fun initRecycleScheduleView(item: List<ScheduleItem>?) {
        item?.let {
            val groupAdapter = GroupAdapter<GroupieViewHolder>().apply {
                addAll(item)
            }
            findViewById<RecyclerView>(R.id.rvSchedule).apply {
                layoutManager = LinearLayoutManager(this@MainActivity)
                adapter = groupAdapter
            }
        }
    }

    private fun toScheduleList(list: List<ContentScheduleData>): List<ScheduleItem> {
        return list.map {
            ScheduleItem(it, this)
        }
    }
    /**
     * Fills the antenna detail rows, appending the units "m", "MHz" and "kW", and stores the
     * antenna's service-area id.
     */
    private fun getDetailAntennaMux(antennaID: Int): Job = launch(Dispatchers.Main) {
        mapsViewModel.antennaDetail(antennaID)?.observe(this@MainActivity, Observer {
            val response = it ?: return@Observer
            findViewById<TextView>(R.id.tvLocNameDetail).text = "Wilayah Layanan " + response.dataDetailSource.areaService
            findViewById<TextView>(R.id.tvMuxOptName).text = response.dataDetailSource.mux
            findViewById<TextView>(R.id.tvServiceName).text = response.dataDetailSource.service
            findViewById<TextView>(R.id.tvHeightValue).text = response.dataDetailSource.height.toString()+"m"
            findViewById<TextView>(R.id.tvCfValue).text = response.dataDetailSource.channel+"/"+response.dataDetailSource.frequency+"MHz"
            findViewById<TextView>(R.id.tvPowerValue).text = response.dataDetailSource.power.toString()+"kW"
            findViewById<TextView>(R.id.tvModValue).text = response.dataDetailSource.modulasi
            findViewById<TextView>(R.id.tvFecValue).text = response.dataDetailSource.fecCodeRate
            findViewById<TextView>(R.id.tvFftValue).text = response.dataDetailSource.fftSize
            findViewById<TextView>(R.id.tvGuardValue).text = response.dataDetailSource.guardInternal
            findViewById<TextView>(R.id.tvLatestValue).text = response.dataDetailSource.dateModified
            areaServiceId = response.dataDetailSource.areaServiceId
        })
    }
    /**
     * Makes the view visible, then slides it up from one view height below; a 600-pixel panel
     * starts 600 pixels lower. fillAfter keeps it at its end position.
     */
    fun slideUp(view: View, duration: Int = 500) {
        view.visibility = View.VISIBLE
        val animate = TranslateAnimation(
                0f, // fromXDelta
                0f,
                view.height.toFloat(), // fromYDelta
                0f
        ) // toYDelta
        animate.duration = duration.toLong()
        animate.fillAfter = true
        view.startAnimation(animate)
    }

    /**
     * Hides the view at once, then starts a slide one height downward. Without fillAfter no offset
     * remains, so the next slideUp starts from the normal place.
     */
    fun slideDown(view: View, duration: Int = 500) {
        view.visibility = View.GONE
        val animate = TranslateAnimation(
                0f, // fromXDelta
                0f,
                0f, // fromYDelta
                view.height.toFloat()
        ) // toYDelta
        animate.duration = duration.toLong()
        animate.fillAfter = false
        view.startAnimation(animate)
    }

    /**
     * Extension shorthands that use the default 500 ms duration.
     */
    private fun View.slideUp() = slideUp(this)

    private fun View.slideDown() = slideDown(this)

    /**
     * Animates the view's alpha from one value to another over the given milliseconds; the
     * animator is returned unstarted.
     */
    private fun getAlphaAnimator(view: View, duration: Int, from: Float, to: Float): ObjectAnimator =
        ObjectAnimator.ofFloat(view, View.ALPHA, from, to).setDuration(duration.toLong())

    /**
     * Moves the camera to a place; zoom is added to the base level 10, as setZoomMap does.
     */
    private fun centMapTo(place: LatLng, zoom: Float) {
        mMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(place, DEFAULT_ZOOM + zoom))
    }

    /**
     * Text that parsePlace cannot read leaves the camera where it is.
     */
    private fun centMapTo(place: String, zoom: Float) {
        mapsManager.parsePlace(place)?.let { centMapTo(it, zoom) }
    }

    /**
     * Makes a searched place the selected location and marks it, as a tapped suggestion does.
     */
    private fun setLocationMarker(place: LatLng) {
        selectedLocation = place
        placeCurrentMarkerOnMap()
    }

    /**
     * Text that parsePlace cannot read places no marker and leaves selectedLocation unchanged.
     */
    private fun setLocationMarker(place: String) {
        mapsManager.parsePlace(place)?.let { setLocationMarker(it) }
    }

    /**
     * Keeps the mux detail panel up (true) or lets it go (false).
     */
    private fun activateSlidingUpPersistent(active: Boolean) {
        if (active) slideUp(llDetailMux) else slideDown(llDetailMux)
    }

    /**
     * Lists the muxes of the area in the mux detail panel, scrolled to the tapped one.
     */
    private fun initMuxRecycleView(items: List<MuxItem>, index: Int) {
        val recyclerView = findViewById<RecyclerView>(R.id.muxRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = GroupAdapter<GroupieViewHolder>().apply { addAll(items) }
        recyclerView.scrollToPosition(index)
    }

    /**
     * Routes to an antenna chosen by id instead of by distance. Every record with that id is
     * visited and the last one sets panelActive and the target point. The distance, line and
     * overlay follow, and the mux card refreshes in either case.
     */
    private fun routeToClosestClick(antennaID: String) {
        antennaActiveId = antennaID
        isPassDirection = false
        clearClosestMarker()
        removePolyline()

        var closestLatLng: LatLng? = null
        val currentLatLng = selectedLocation!!

        antennaDataCollection.forEach { (key, value) ->
            if (antennaID == value.id) {
                panelActive = key
                closestLatLng = LatLng(value.latitude.toDouble(), value.longitude.toDouble())
            }


        }

        if (closestLatLng != null) {
            clearCoverageMap()
            // The !! is needed because closestLatLng is a var captured in the loop above, so
            // Kotlin cannot smart-cast it.
            val closestDistance = mapsManager.calculateDistance(currentLatLng, closestLatLng!!)
            addDirection(currentLatLng, closestLatLng!!)

            Log.d("selectedLocation B", closestDistance.toString())
            imageProcessingColor(panelActive, closestDistance.toString(), currentLatLng, closestLatLng!!)
        } else {
            Toast.makeText(this, "Failed to direct, location antenna not found", Toast.LENGTH_LONG).show()
        }

        getDetailMux()
    }





    /**
     * Fetches the antenna's coverage record, loads its coverage image, and lays it over the
     * coverage box at the saved opacity. It reads the image colour under the selected point to
     * choose the signal badge, fills the detail panel, and turns the compass toward the antenna.
     * Every failure branch shows a toast and hides loading.
     */
    private fun imageProcessingColor(itemKey: String, distance: String, locationUser: LatLng, locationClosest: LatLng) = launch(Dispatchers.Main) {
        point?.set(0, 0)
        val antennaData = antennaDataCollection[itemKey]
        when {
            antennaData != null -> {
                mapsViewModel.coverageDetail(antennaData.coverageId.toInt()).let { item ->
                    if (item != null) {
                        if (item.status == "ok") {
                            coverageItem = item.dataSource
                            // The image path is built from the coverage record's folder and file
                            // name, under the antenna uploads folder of Config.url.
                            val src = Config.url + "/assets/uploads/antenna/" + coverageItem?.folderName + "/files/" + coverageItem?.name + ".png"
                            Log.d("distances 5", itemKey)
                            Log.d("distances 7", "panel-"+coverageItem?.antennaId)
                            val loader = PicassoImageProcess().execute(src)
                            Log.d("distances 7A", loader.toString())
                            if(loader != null) {
                                try {
                                    // Any exception while fetching the bitmap leaves it null,
                                    // which leads to the missing-overlay toast below.
                                    bitmapOverlay = loader.get()
                                } catch (e : Exception) {
                                    Log.d("ERROR IMG", e.message.toString())
                                    bitmapOverlay = null;
                                }

                                Log.d("distances 7B", bitmapOverlay.toString())
                                if(bitmapOverlay != null) {
                                    val img = BitmapDescriptorFactory.fromBitmap(bitmapOverlay!!)
                                    Log.d("distances 7C", img.toString())

                                    val coverageBounds =  LatLngBounds(
                                            LatLng(coverageItem?.south!!.toDouble(), coverageItem?.west!!.toDouble()),       // South west corner
                                            LatLng(coverageItem?.north!!.toDouble(), coverageItem?.east!!.toDouble()))      // North east corner
                                    Log.d("distances 7D", coverageBounds.toString())

                                    // overlay
                                    val opacity = Preferences(this@MainActivity).getValueInt("value")
                                    // The animated two-argument setProgress exists from API 24,
                                    // hence the version check.
                                    if (Build.VERSION.SDK_INT > 23) {
                                        findViewById<SeekBar>(R.id.barOpacity).setProgress(opacity, true)
                                    }
                                    // The saved bar value divided by 10 is the overlay
                                    // transparency; a value of 4 gives 0.4, where 0 is fully
                                    // opaque.
                                    val transparency = opacity.toFloat()/10
                                    val groundImage = GroundOverlayOptions()
                                            .image(img)
                                            .positionFromBounds(coverageBounds)
                                            .transparency(transparency)
                                            .clickable(true)
                                    Log.d("distances 7E", groundImage.toString())
                                    thisOverlay = mMap?.addGroundOverlay(groundImage)
                                    Log.d("distances 7F", thisOverlay?.toString()!!)
                                    // Stored under the coverage's antenna key, so clearCoverageMap
                                    // and resetToDefaultValue can reach this overlay later.
                                    imageCoverage["panel-${coverageItem?.antennaId}"] = bitmapOverlay!!
                                    antennaCoverage["panel-${coverageItem?.antennaId}"] = thisOverlay!!
                                    // The opacity bar is rewired for the new bitmap and coverage
                                    // box.
                                    setOverlay()

                                    // Radian bearing calculation
                                    val bearing = mapsManager.calculateAngle(locationUser, locationClosest).let {
                                        if (it < 0) it + 360f else it
                                    }
                                    Log.d("distances 8", locationUser.toString())

                                    var compareColor = mapsManager.getBitmapColor(thisOverlay!!, bitmapOverlay!!, locationUser, point)

                                    Log.d("distances 9", compareColor.toString())

                                    // show data
                                    findViewById<TextView>(R.id.tvMuxNameDetail).text = antennaData.name
                                    findViewById<TextView>(R.id.tvRangeDetail).text = distance + "Km"
                                    // Rounds to three decimals: 106.82745 becomes 106827.45,
                                    // rounds to 106827, then divides back to 106.827.
                                    findViewById<TextView>(R.id.tvLatDetail).text = (1000*antennaData.latitude.toDouble()).roundToLong().div(1000.0).toString()
                                    findViewById<TextView>(R.id.tvLngDetail).text = (1000*antennaData.longitude.toDouble()).roundToLong().div(1000.0).toString()
                                    findViewById<TextView>(R.id.tvCoverageStatus).text = getText(R.string.on_covered_text)

                                    // show signal status
                                    Log.d("SINYAL INDIKATOR", compareColor.toString())
                                    // Only an exact colour match counts. Pure red gives the red
                                    // badge with the strong-signal text, the orange value gives
                                    // the yellow badge, and any other colour, including a
                                    // transparent pixel, gives the grey badge.
                                    when(compareColor) {
                                        // red
                                        Color.RED -> {
                                            findViewById<LinearLayout>(R.id.llIndicator).setBackgroundResource(R.drawable.btn_rounded_red)
                                            findViewById<TextView>(R.id.tvSigNameDetail).text = "Sinyal Kuat"
                                        }
                                        // yellow
                                        Color.rgb(255, 104, 32) -> {
                                            findViewById<LinearLayout>(R.id.llIndicator).setBackgroundResource(R.drawable.btn_rounded_yellow)
                                            findViewById<TextView>(R.id.tvSigNameDetail).text = "Sinyal Sedang"
                                        }
                                        // grey
                                        else -> {
                                            findViewById<LinearLayout>(R.id.llIndicator).setBackgroundResource(R.drawable.btn_rounded_grey)
                                            findViewById<TextView>(R.id.tvSigNameDetail).text = "Sinyal Lemah"
                                        }
                                    }

                                    antennaActiveId = antennaData.id
                                    // Setting the bearing lets onSensorChanged keep the arrow
                                    // pointing at this antenna as the phone turns.
                                    bearingToNearest = bearing

                                    // Turns the arrow to the bearing at once; sensor updates then
                                    // correct it for the phone's heading.
                                    rotateToDegree(currentDegree, bearing)
                                    Handler().postDelayed({
                                        findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
                                    }, 1000)
                                } else {
                                    Toast.makeText(this@MainActivity, "Overlay Image is Not Exist. Please contact our Administrator!", Toast.LENGTH_LONG).show()
                                    findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
                                }
                            } else {
                                Toast.makeText(this@MainActivity, "Can not access directory image.", Toast.LENGTH_LONG).show()
                                findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
                            }

                        } else {
                            Toast.makeText(this@MainActivity, "Overlay Image is Not Exist. Please contact our Administrator!", Toast.LENGTH_LONG).show()
                            findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
                        }
                    } else {
                        Toast.makeText(this@MainActivity, "Failed to load Overlay Image. Please Try Again!", Toast.LENGTH_LONG).show()
                        findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
                    }
                }
            }

            else -> {
                Toast.makeText(this@MainActivity, "Result not found!", Toast.LENGTH_LONG).show()
                findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
            }
        }
    }

    /**
     * True only when the antenna has a coverage record whose south-west/north-east box contains
     * the point. The call also drops candidates without an antenna id and removes the route line.
     */
    private fun checkPos(itemKey: String, locationUser: LatLng): Boolean {
        var result: Boolean

        val coverageData = coverageDataCollection[itemKey]

        clearClosestMarker()
        removePolyline()

        when {
            coverageData != null -> {
                val coverageBounds =  LatLngBounds(
                    LatLng(coverageData.south.toDouble(), coverageData.west.toDouble()),       // South west corner
                    LatLng(coverageData.north.toDouble(), coverageData.east.toDouble()))      // North east corner

                result = coverageBounds.contains(locationUser)
            }

            else -> result = false
        }

        return result
    }

    /**
     * Wraps each candidate map in an item for the info window and the route dialog.
     */
    private fun ArrayList<HashMap<String, String>>.toClosestAntennaList() = this.map {
        ClosestAntennaItem(
            it
        )
    }

    /**
     * Replaces the opacity bar listener. Each move saves the value, removes the current overlay,
     * and adds the same bitmap again over coverageItem's box at value / 10 transparency. The saved
     * value is what later overlays start with.
     */
    fun setOverlay(){
        findViewById<SeekBar>(R.id.barOpacity).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar,
                                           progress: Int, fromUser: Boolean) {
                thisOverlay?.remove()
                val pref = Preferences(this@MainActivity)
                pref.save("value", progress)
                val transparency = pref.getValueInt("value").toFloat()/10
                val img = BitmapDescriptorFactory.fromBitmap(bitmapOverlay!!)
                val coverageBounds =  LatLngBounds(
                    LatLng(coverageItem?.south!!.toDouble(), coverageItem?.west!!.toDouble()),       // South west corner
                    LatLng(coverageItem?.north!!.toDouble(), coverageItem?.east!!.toDouble()))      // North east corner
                Log.d("distances 7D", coverageBounds.toString())
                val groundImage = GroundOverlayOptions()
                        .image(img)
                        .positionFromBounds(coverageBounds)
                        .transparency(transparency)
                        .clickable(true)
                thisOverlay = mMap?.addGroundOverlay(groundImage)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    /**
     * Lists the candidates in the dialog. Tapping one routes to its panel, closes the dialog, and
     * hides loading after 1000 ms.
     */
    private fun initInfoWindowsRecycleView(
        items: List<ClosestAntennaItem>,
        rv: RecyclerView,
        dialog: Dialog
    ) {
        val groupAdapter =
            GroupAdapter<GroupieViewHolder>().apply {
                addAll(items)
            }

        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = groupAdapter

        groupAdapter.setOnItemClickListener { item, _ ->
            findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE
            clearClosestMarker()
            if (item is ClosestAntennaItem) {
                Log.d("closest A", item.antennaData["panelId"].toString())
                // Throws if panelId is missing.
                val closest = item.antennaData["panelId"]!!
                routeToClosest(closest)
            }
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            @Suppress("DEPRECATION")
            Handler().postDelayed({
                findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
            }, 1000)
        }

    }

    private fun addDirection(source: LatLng, destination: LatLng) {
        val polyline = PolylineOptions()
            .add(source, destination)
            .startCap(SquareCap())
            .endCap(SquareCap())
            .width(5f)
            .jointType(JointType.ROUND)
            .color(Color.parseColor("#00A1FF"))

        currentPolyline = mMap?.addPolyline(polyline)!!
    }

    private fun navMapLegendActionUi() {
    }

    private fun navAreaOfServiceListActionUi() {
    }

    /**
     * Smooths each reading, then, while the compass is on, computes the heading and turns the
     * arrow by bearing minus heading. Heading -90° becomes (−90 + 360) % 360 = 270. With bearing
     * 30 the arrow goes to 30 − 270 = −240, pointing at the antenna relative to the phone.
     */
    override fun onSensorChanged(event: SensorEvent) {
        if (accelerometer != null && magnetometer != null) {
            if (event.sensor == accelerometer) {
                lowPass(event.values, lastAccelerometer)
                lastAccelerometerSet = true
            } else if (event.sensor == magnetometer) {
                lowPass(event.values, lastMagnetometer)
                lastMagnetometerSet = true
            }
            if (lastAccelerometerSet && lastMagnetometerSet && sensorStatus == SensorUnitIndicator.SENSOR_ON) {
                val rotation = FloatArray(9)
                // getRotationMatrix returns false when it cannot build a matrix from the readings,
                // and the event is then ignored.
                if (SensorManager.getRotationMatrix(rotation, null, lastAccelerometer, lastMagnetometer)) {
                    val orientation = FloatArray(3)
                    SensorManager.getOrientation(rotation, orientation)
                    val azimuthInDegrees = ((Math.toDegrees(orientation[0].toDouble()) + 360).toFloat() % 360)
                    val nRotate = bearingToNearest-azimuthInDegrees
                    if(bearingToNearest != 0f){
                        rotateToDegree(currentDegree          ,nRotate)
                    }
                }
            }
        }
    }

    /**
     * Accuracy changes need no handling.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    private fun stopSensor() {
        if (sensorStatus == SensorUnitIndicator.SENSOR_ON) {
            sensorStatus = SensorUnitIndicator.SENSOR_OFF
            sensorManager.unregisterListener(this, accelerometer)
            sensorManager.unregisterListener(this, magnetometer)
        }
    }

    /**
     * Moves each stored value 5% of the way toward the new reading. From 0 with input 10 it gives
     * 0.5, then 0.975, slowly settling on 10, which damps jitter.
     */
    private fun lowPass(input: FloatArray, output: FloatArray) {
        for (i in input.indices) {
            output[i] = output[i] + 0.05f * (input[i] - output[i])
        }
    }

    /**
     * Rotates the arrow about its centre from the current angle to the new one over 1000 ms.
     * fillAfter keeps the final angle, which is stored as the start of the next turn.
     */
    private fun rotateToDegree(currDegree: Float, degree: Float) {
        val rotateAnim = RotateAnimation(
            currDegree, degree,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )

        rotateAnim.duration = 1000
        rotateAnim.fillAfter = true

        navigatorView.startAnimation(rotateAnim)
        currentDegree = degree
    }

    /**
     * Turns the arrow back to 0° over 1000 ms from wherever it stands.
     */
    private fun rotateToDefault(currDegree: Float) {
        val degree = 0f
        val rotateAnim = RotateAnimation(
            currDegree, degree,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )

        rotateAnim.duration = 1000
        rotateAnim.fillAfter = true

        navigatorView.startAnimation(rotateAnim)
        currentDegree = degree
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when {
            // The request code matches requestLocationPermission. Only the first result is checked,
            // since a single permission is requested.
            requestCode == PERMISSION_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                bindLocationManager()
                mMap?.isMyLocationEnabled = true
            }
        }
        // The base class still receives every result, including other request codes and denials.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Only fine location is checked; that is the one permission requested.
     */
    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestLocationPermission() {
        // The request code here must match the one checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            PERMISSION_REQUEST_CODE
        )
    }

    /**
     * Passes this activity, the fused client and locationCallback to
     * LifecycleBoundLocationManager, the path through which lastLocation receives updates.
     */
    private fun bindLocationManager() {
        LifecycleBoundLocationManager(this, fusedLocationClient, locationCallback)
    }

    /**
     * Opens a closed drawer or closes an open one. A passed item is made checkable only when
     * opening.
     */
    private fun toggleDrawer(item: MenuItem?) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            drawerLayout.openDrawer(GravityCompat.START)
            if (item != null) {
                item.isCheckable = true
            }
        }
    }

    private fun resetLayoutUI() {
        if (menuDetailId != null) {
            menuDetailId!!.isCheckable = false
        }
        if (menuLegendId != null) {
            menuLegendId!!.isCheckable = true
        }
        if (menuChannelId != null) {
            menuChannelId!!.isCheckable = false
        }
        if (menuContentId != null) {
            menuContentId!!.isCheckable = false
        }
    }

    /**
     * Clears the previous analysis: panel values back to zero, the not-covered status, compass at
     * 0°, no active antenna, and no selected point. It removes the marker and line and sets every
     * stored coverage overlay to DEFAULT_TRANSPARENCY. Callers set a new point right after.
     */
    private fun resetToDefaultValue() {
        findViewById<TextView>(R.id.tvRangeDetail).text = "0.0Km"
        findViewById<TextView>(R.id.tvLatDetail).text = "0.0"
        findViewById<TextView>(R.id.tvLngDetail).text = "0.0"
        findViewById<TextView>(R.id.tvCoverageStatus).text = getText(R.string.not_covered_text)

        findViewById<LinearLayout>(R.id.llIndicator)
            .setBackgroundResource(R.drawable.btn_rounded_red)

        rotateToDefault(currentDegree)
        panelActive = "panel-0"
        antennaActiveId = "0"
        selectedLocation = null

        currentMarker?.remove()
        if (currentPolyline != null) {
            currentPolyline!!.remove()
        }
        for (it in antennaCoverage.values) {
            it.transparency = DEFAULT_TRANSPARENCY
        }
    }

    private fun removePolyline() {
        if (currentPolyline != null) {
            currentPolyline!!.remove()
        }
    }

    // Drops the entries that have no antenna id.
    private fun clearClosestMarker() {
        var i = 0
        // The index advances only past entries that are kept, so removeAt does not skip the entry
        // that slides into the freed place.
        while (i < closestMarker.size) {
            val id = closestMarker[i].get("antennaId")
            if (id.isNullOrEmpty()) closestMarker.removeAt(i) else i++
        }
    }

    /**
     * Removes every antenna marker and overlay from the map and empties their maps and the antenna
     * records. coverageDataCollection and recAntennaData are kept.
     */
    private fun clearAntennaMap() {
        for (it in antennaMarker.values) it.remove()
        antennaMarker.clear()
        for (it in antennaCoverage.values) it.remove()
        antennaCoverage.clear()
        antennaDataCollection.clear()
    }

    /**
     * Removes all stored coverage overlays and the current overlay from the map, and forgets their
     * bitmaps.
     */
    private fun clearCoverageMap() {
        for (it in antennaCoverage.values) it.remove()
        antennaCoverage.clear()
        imageCoverage.clear()
        if (thisOverlay != null) thisOverlay!!.remove()
    }

    private fun clearServiceAntennaMap() {
        if (currentPolygon != null) currentPolygon!!.remove()
    }

    /**
     * An open drawer closes first. Otherwise the first press shows a toast and records the time,
     * and a second press within 2000 ms exits; a press at 1500 ms exits, while one at 2500 ms
     * shows the toast again.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            toggleDrawer(null)
        } else if (backPressed + 2000 < System.currentTimeMillis()) {
            Toast.makeText(this, "Press once again to exit!", Toast.LENGTH_SHORT).show()
            backPressed = System.currentTimeMillis()
        } else {
            exit()
        }
    }

    /**
     * Locking closed keeps the drawer shut and stops it from being swiped open; unlocking restores
     * normal use.
     */
    override fun setDrawerEnabled(enabled: Boolean) {
        val lockMode =
            if (enabled) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        drawerLayout.setDrawerLockMode(lockMode)
    }

    fun exit() {
        // exitProcess ends the whole process with status 0.
        exitProcess(0)
        super.onBackPressed()
    }

}
