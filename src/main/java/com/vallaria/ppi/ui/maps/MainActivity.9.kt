package com.vallaria.ppi.ui.maps

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallaria.ppi.R
import com.vallaria.ppi.base.ScopeActivity
import com.vallaria.ppi.data.db.entity.antenna.AntennaData
import com.vallaria.ppi.internal.SensorUnitIndicator
import com.vallaria.ppi.ui.adapter.PlacesAutoCompleteAdapter
import com.vallaria.ppi.ui.antenna.ClosestAntennaItem
import com.vallaria.ppi.utilities.DrawerLocker
import com.vallaria.ppi.utilities.LifecycleBoundLocationManager
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.SquareCap
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import kotlin.system.exitProcess

class MainActivity : ScopeActivity(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
    GoogleMap.OnMapLongClickListener, GoogleMap.OnInfoWindowClickListener, SensorEventListener,
    DrawerLocker, KodeinAware,
    PlacesAutoCompleteAdapter.ClickListener {

    override val kodein by closestKodein()
    private var mMap: GoogleMap? = null
    private lateinit var drawerLayout: DrawerLayout
    private var backPressed: Long = 0

    // SENSOR
    private lateinit var navigatorView: ImageView
    private lateinit var sensorManager: SensorManager
    private var accelerometer: Sensor? = null
    private var magnetometer: Sensor? = null

    private var lastAccelerometer = FloatArray(3)
    private var lastMagnetometer = FloatArray(3)
    private var lastAccelerometerSet = false
    private var lastMagnetometerSet = false
    private var currentDegree = 0f
    private var sensorStatus: SensorUnitIndicator? = null
    private var bearingToNearest: Float = 0f

    // detail panel
    private var panelActive: String? = null
    private var antennaActiveId: String? = null
    // page menu
    private var menuDetailId: MenuItem? = null
    private var menuLegendId: MenuItem? = null
    private var menuChannelId: MenuItem? = null
    private var menuContentId: MenuItem? = null

    // LOCATION
    private val locationCallback = object : LocationCallback() {
    }

    // ROUTE
    private var currentPolyline: Polyline? = null

    private val antennaDataCollection: HashMap<String, AntennaData> = HashMap()
    private val antennaMarker: HashMap<String, Marker> = HashMap()
    private val antennaCoverage: HashMap<String, GroundOverlay> = HashMap()
    private val imageCoverage: HashMap<String, Bitmap> = HashMap()
    private var thisOverlay: GroundOverlay? = null
    private val closestMarker: ArrayList<HashMap<String, String>> = ArrayList()

    private var currentMarker: Marker? = null
    internal var selectedLocation: LatLng? = null

    // service area
    private var currentPolygon: Polygon? = null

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

        // The loading panel is hidden after 1000 ms whether or not a route was drawn.
        groupAdapter.setOnItemClickListener { item, _ ->
            findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE
            clearClosestMarker()
            if (item is ClosestAntennaItem) {
                Log.d("closest A", item.antennaData["panelId"].toString())
                // The cast throws if panelId is missing or is not a String.
                val closest = item.antennaData["panelId"] as String
                routeToClosest(closest)
            }
            if (dialog.isShowing) {
                dialog.hide()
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

    override fun onSensorChanged(event: SensorEvent) {
        // If either sensor is missing, every event is ignored.
        if (accelerometer != null && magnetometer != null) {
            if (event.sensor == accelerometer) {
                lowPass(event.values, lastAccelerometer)
                lastAccelerometerSet = true
            } else if (event.sensor == magnetometer) {
                lowPass(event.values, lastMagnetometer)
                lastMagnetometerSet = true
            }
            // Both arrays must have been filled at least once, and the sensor must still be on.
            if (lastAccelerometerSet && lastMagnetometerSet && sensorStatus == SensorUnitIndicator.SENSOR_ON) {
                val rotation = FloatArray(9)
                // getRotationMatrix returns false when the readings give no usable matrix, such as
                // in free fall, and the update is then skipped.
                if (SensorManager.getRotationMatrix(rotation, null, lastAccelerometer, lastMagnetometer)) {
                    val orientation = FloatArray(3)
                    SensorManager.getOrientation(rotation, orientation)
                    // getOrientation gives the azimuth in radians from -π to π; adding 360 after
                    // converting to degrees and taking % 360 maps it to 0..360, so -90° becomes
                    // 270°.
                    val azimuthInDegress = ((Math.toDegrees(orientation[0].toDouble()) + 360).toFloat() % 360)
                    // The arrow angle relative to the phone's heading. With a bearing of 90 and an
                    // azimuth of 30 this gives 60. The result can be negative and is not wrapped.
                    val nRotate = bearingToNearest-azimuthInDegress
                    // A bearing of exactly 0 is taken as unset, so the arrow is not turned then.
                    if(bearingToNearest != 0f){
                        rotateToDegree(currentDegree          ,nRotate)
                    }
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    private fun stopSensor() {
        // The guard keeps the listeners from being unregistered twice. onSensorChanged also stops
        // turning the arrow once the status is off.
        if (sensorStatus == SensorUnitIndicator.SENSOR_ON) {
            sensorStatus = SensorUnitIndicator.SENSOR_OFF
            sensorManager.unregisterListener(this, accelerometer)
            sensorManager.unregisterListener(this, magnetometer)
        }
    }

    /**
     * Exponential smoothing: each reading moves the stored value 5% of the way toward the new
     * sample, so with a stored 0 and a sample of 10 the result is 0.5. The stored arrays start at
     * zero, so the first readings ramp up from zero. The output array must be at least as long as
     * the input.
     */
    private fun lowPass(input: FloatArray, output: FloatArray) {
        for (i in input.indices) {
            output[i] = output[i] + 0.05f * (input[i] - output[i])
        }
    }

    private fun rotateToDegree(currDegree: Float, degree: Float) {
        val rotateAnim = RotateAnimation(
            currDegree, degree,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )

        rotateAnim.duration = 1000
        // fillAfter keeps the arrow at the end angle. currentDegree is stored so the next
        // animation starts from where this one ended.
        rotateAnim.fillAfter = true

        navigatorView.startAnimation(rotateAnim)
        currentDegree = degree
    }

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
            // Request code 1 matches requestLocationPermission. Only the first result is checked,
            // since a single permission is requested.
            requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                bindLocationManager()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestLocationPermission() {
        // The request code 1 here must match the one checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            1
        )
    }

    private fun bindLocationManager() {
        LifecycleBoundLocationManager(this, getFusedLocationClient(), locationCallback)
    }

    private fun toggleDrawer(item: MenuItem?) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            drawerLayout.openDrawer(GravityCompat.START)
            // The item is made checkable only when the drawer opens.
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
        // Transparency 1 hides the coverage overlays but keeps them on the map and in
        // antennaCoverage.
        for (it in antennaCoverage.values) {
            it.transparency = 1f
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
        // The index advances only when nothing is removed, so the entry that shifts into slot i is
        // checked too.
        while (i < closestMarker.size) {
            val id = closestMarker[i].get("antennaId")
            if (id.isNullOrEmpty()) closestMarker.removeAt(i) else i++
        }
    }

    private fun clearAntennaMap() {
        for (it in antennaMarker.values) it.remove()
        antennaMarker.clear()
        for (it in antennaCoverage.values) it.remove()
        antennaCoverage.clear()
        antennaDataCollection.clear()
    }

    /**
     * Unlike clearAntennaMap, this also drops the cached coverage bitmaps.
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

    override fun setDrawerEnabled(enabled: Boolean) {
        val lockMode =
            if (enabled) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        drawerLayout.setDrawerLockMode(lockMode)
    }

    fun exit() {
        exitProcess(0)
        super.onBackPressed()
    }

}
