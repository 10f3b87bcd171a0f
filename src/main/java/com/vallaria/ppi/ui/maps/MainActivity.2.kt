package com.vallaria.ppi.ui.maps

import android.app.Dialog
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.drawerlayout.widget.DrawerLayout
import com.vallaria.ppi.R
import com.vallaria.ppi.base.ScopeActivity
import com.vallaria.ppi.data.db.entity.antenna.AntennaData
import com.vallaria.ppi.internal.SensorUnitIndicator
import com.vallaria.ppi.ui.adapter.CustomInfoWindowsAdapter
import com.vallaria.ppi.ui.adapter.PlacesAutoCompleteAdapter
import com.vallaria.ppi.ui.adapter.SimplyInfoWindowsAdapter
import com.vallaria.ppi.ui.contact.ContactActivity
import com.vallaria.ppi.ui.faq.FaqActivity
import com.vallaria.ppi.ui.guide.GuideActivity
import com.vallaria.ppi.ui.information.InformationActivity
import com.vallaria.ppi.ui.news.NewsActivity
import com.vallaria.ppi.ui.perangkat.PerangkatActivity
import com.vallaria.ppi.utilities.DrawerLocker
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.material.navigation.NavigationView
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.TimeZone
import kotlin.system.exitProcess
import org.kodein.di.KodeinAware

class MainActivity : ScopeActivity(),
    OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener,
    GoogleMap.OnMapLongClickListener,
    GoogleMap.OnInfoWindowClickListener,
    SensorEventListener,
    DrawerLocker,
    KodeinAware,
    PlacesAutoCompleteAdapter.ClickListener {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navigationView: NavigationView
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var mapBounds: LatLngBounds
    private var mMap: GoogleMap?= null
    private var sensorStatus: SensorUnitIndicator?= null

    private val antennaDataCollection = HashMap<String, AntennaData>()
    private val antennaMarker = HashMap<String, Marker>()

    private val closestMarker = ArrayList<HashMap<String, String>>()
    private lateinit var panelActive: String
    private lateinit var antennaActiveId: String

    private lateinit var sensorManager: SensorManager
    private var showBorder: Boolean?= null
    private var accelerometer : Sensor ?= null
    private var magnetometer : Sensor ?= null

    private var menuDrawerId: MenuItem? = null

    private var timeoutHandler: Handler? = null
    private var interactionTimeoutRunnable: Runnable? = null

    /**
     * 600000 ms is 10 minutes without user interaction.
     */
    private val timeout = 600000L // milliseconds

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
        getFliterContent()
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

    private fun exitApp() = exitProcess(0)

     override fun onUserInteraction() {
        super.onUserInteraction()
        resetHandler()
    }

    /**
     * The old callback is removed before reposting, so each interaction restarts one timeout
     * window instead of stacking another.
     */
    fun resetHandler() {
        // If timeoutHandler is null, the safe call skips the whole call, including evaluation of
        // the !! argument. Otherwise interactionTimeoutRunnable must already be set.
        timeoutHandler?.removeCallbacks(interactionTimeoutRunnable!!)
        timeoutHandler?.postDelayed(interactionTimeoutRunnable!!, timeout)
    }

    /**
     * Nothing is removed here, so calling this twice leaves two timeouts pending.
     */
    fun startHandler() {
        timeoutHandler?.postDelayed(interactionTimeoutRunnable!!, timeout)
    }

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
                // The next tick is queued before updateTime runs, so when endEvent removes pending
                // messages in that same pass, the freshly queued tick is already in the queue to
                // be removed.
                handler.postDelayed(this, 1000)
                updateTime()

            }
        })
    }

    fun updateTime(){
        val currentDate = Calendar.getInstance()
        val eventDate = Calendar.getInstance()

        //Set Expire Date for Countdown
        eventDate[Calendar.YEAR] = 2022
        eventDate[Calendar.MONTH] = 10
        eventDate[Calendar.DAY_OF_MONTH] = 2

        eventDate[Calendar.HOUR] = 4
        eventDate[Calendar.MINUTE] = 59
        eventDate[Calendar.SECOND] = 59

        eventDate.timeZone = TimeZone.getTimeZone("GMT");
        // Once the event time has passed, this value is negative and every field below turns
        // negative, but endEvent then replaces the text.
        val difference: Long = eventDate.timeInMillis - currentDate.timeInMillis
        // The difference is split into fields by integer division and modulo. For example,
        // 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second.
        val days: Long = difference / (24 * 60 * 60 * 1000)
        val hours: Long = difference / (60 * 60 * 1000) % 24
        val minutes: Long = difference / (60 * 1000) % 60
        val seconds: Long = difference / 1000 % 60

        findViewById<TextView>(R.id.tvCountDrawer).text = "$days hari $hours Jam $minutes Menit $seconds Detik"
        endEvent(currentDate, eventDate)
    }

    private fun endEvent(currentdate: Calendar, eventdate: Calendar){
        // Using >= means the exact event instant already counts as ended.
        if (currentdate.time.compareTo(eventdate.time)>=0){
            findViewById<TextView>(R.id.tvCountDrawer).text = "Selamat Datang Sinyal TV Digital!"
            handler.removeMessages(0)
        }

    }

    override fun onResume() {
        super.onResume()
        // The listener is registered only when both sensors exist. onPause checks the same
        // condition, so unregistration matches registration.
        accelerometer.also { sensor:Sensor? ->
            magnetometer.also { mfm: Sensor? ->
                if(sensor!= null && mfm != null ) {
                    sensorManager.registerListener(this,sensor, SensorManager.SENSOR_DELAY_GAME)
                    sensorManager.registerListener(this,mfm, SensorManager.SENSOR_DELAY_GAME)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The status is reset even when no sensors were registered.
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

            override fun onDrawerClosed(drawerView: View) {
                // The item is made non-checkable on close so it does not stay highlighted.
                menuDrawerId?.isCheckable = false
            }

            override fun onDrawerStateChanged(newState: Int) {}
        })
        navigationView = findViewById(R.id.navigationView)
        navigationView.setNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_perangkat -> startActivity(Intent(this, PerangkatActivity::class.java))

                R.id.nav_guide -> startActivity(Intent(this, GuideActivity::class.java))

                R.id.nav_faq -> startActivity(Intent(this, FaqActivity::class.java))

                R.id.nav_info -> startActivity(Intent(this, InformationActivity::class.java))

                R.id.nav_news -> startActivity(Intent(this, NewsActivity::class.java))

                R.id.nav_contact -> {
                    var keyDataPanel: String = panelActive

                    val intent = Intent(this, ContactActivity::class.java)
                    // The general panel "panel-0" with a positive antenna id is mapped to that
                    // antenna's own key, e.g. id 3 gives "panel-3". toInt() throws if the id is
                    // not numeric.
                    if(panelActive == "panel-0" && antennaActiveId.toInt() > 0) {
                        keyDataPanel = "panel-${antennaActiveId.toInt()}"
                    }

                    // If no data exists for the key, ContactActivity starts without an
                    // areaServiceId extra.
                    antennaDataCollection[keyDataPanel]?.let { data ->
                        intent.putExtra("areaServiceId", data.areaServiceId)
                    }
                    startActivity(intent)

                }
            }
            // Every selection, including unmatched ids, closes the drawer and reports the item as
            // handled.
            toggleDrawer(null)
            true
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap?.let {
            it.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_json))
            // The camera target is limited to mapBounds, which must be initialised before the map
            // becomes ready.
            it.setLatLngBoundsForCameraTarget(mapBounds)
            it.uiSettings.isMyLocationButtonEnabled = false
            it.uiSettings.isZoomControlsEnabled = false
            it.setOnMarkerClickListener(this)
            it.setOnMapLongClickListener(this)
            it.setOnInfoWindowClickListener(this)
        }

        // My-location is enabled only after the permission check, because the Maps SDK throws a
        // SecurityException without it.
        if(hasLocationPermission()) {
            bindLocationManager()
            mMap?.let { it.isMyLocationEnabled = true }
        } else {
            requestLocationPermission()
        }

        bindMarkerAntenna()
        getCurrentLocation()
        findViewById<Switch>(R.id.swArea)
            .setOnCheckedChangeListener { _, isChecked ->
                if (findViewById<Switch>(R.id.swArea).tag != null) {
                    findViewById<Switch>(R.id.swArea).tag = null
                    return@setOnCheckedChangeListener
                }

                if (!isChecked) {
                    findViewById<TextView>(R.id.tvSwArea).text = "Off"
                    // clear() removes every marker and overlay on the map, so antenna markers and
                    // the current location are drawn again afterwards.
                    getMMap()!!.clear()
                    resetMarkerAntenna()
                    resetCurrentLoaction()
                    showBorder = false
                    Toast.makeText(applicationContext, "Batas area tidak ditampilkan", Toast.LENGTH_SHORT).show()
                } else {
                    findViewById<TextView>(R.id.tvSwArea).text = "On"
                    bindServiceAntenna()
                    showBorder = true
                    Toast.makeText(applicationContext, "Batas area ditampilkan", Toast.LENGTH_SHORT).show()
                }
            }


        findViewById<ImageView>(R.id.ivBtnMux)
            .setOnClickListener { getListMux() }

        findViewById<ImageView>(R.id.ivBtnChannel)
            .setOnClickListener { getListChannel() }

        findViewById<EditText>(R.id.etSearchPlace)
            .setOnClickListener {
                findViewById<LinearLayout>(R.id.llSearchTop).visibility = View.GONE
                // The back handler is reattached on every search click, replacing the previous
                // one.
                findViewById<ImageView>(R.id.ivBack)
                    .setOnClickListener {
                        findViewById<LinearLayout>(R.id.llSearchTop).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.llSearch).slideDown()
                        findViewById<RelativeLayout>(R.id.llDialog).slideUp()
                    }
                getListSearch()
            }
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        if (!marker.isInfoWindowShown) {
            if (antennaMarker.containsValue(marker)) {
                val customInfoWindows = SimplyInfoWindowsAdapter(this)
                // The adapter is swapped before showInfoWindow, because one GoogleMap holds a
                // single adapter for all markers. Antenna markers use the simple layout, and all
                // other markers show the closest-antenna list.
                mMap?.setInfoWindowAdapter(customInfoWindows)
                marker.showInfoWindow()
            }
            else {
                val customInfoWindows = CustomInfoWindowsAdapter(this, toClosestAntennaList(closestMarker))
                mMap?.setInfoWindowAdapter(customInfoWindows)
                marker.showInfoWindow()
            }
        }
        // Returning true consumes the click, so the map does not apply its default centering or
        // info window. A marker whose window is already open gets no change.
        return true
    }

}
