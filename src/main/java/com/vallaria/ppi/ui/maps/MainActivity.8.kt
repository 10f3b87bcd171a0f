package com.vallaria.ppi.ui.maps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import com.vallaria.ppi.BuildConfig
import com.vallaria.ppi.R
import com.vallaria.ppi.base.Config
import com.vallaria.ppi.base.ScopeActivity
import com.vallaria.ppi.data.db.entity.antenna.AntennaData
import com.vallaria.ppi.data.db.entity.coverage.CoverageData
import com.vallaria.ppi.data.db.entity.coverage.CoverageDetailData
import com.vallaria.ppi.internal.PicassoImageProcess
import com.vallaria.ppi.internal.Preferences
import com.vallaria.ppi.ui.adapter.PlacesAutoCompleteAdapter
import com.vallaria.ppi.ui.antenna.ClosestAntennaItem
import com.vallaria.ppi.utilities.DrawerLocker
import com.vallaria.ppi.utilities.MapsManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance
import kotlin.math.roundToLong

class MainActivity : ScopeActivity(),
        OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnInfoWindowClickListener,
        SensorEventListener,
        DrawerLocker, KodeinAware, PlacesAutoCompleteAdapter.ClickListener {

    override val kodein by kodein()
    private val factory: ViewModelFactory by instance()

    private val PERMISSION_REQUEST_CODE = 1
    private val sensorManager by lazy {
        // Evaluates to null when the system returns no SensorManager, rather than failing the
        // cast.
        getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    }
    private val rotationMatrix by lazy { FloatArray(9) }

    private lateinit var mapsManager: MapsManager
    private lateinit var colorToggle: ToggleButton

    // api
    private lateinit var mapsViewModel: MapsViewModel

    private val antennaDataCollection = HashMap<String, AntennaData>()
    private val coverageDataCollection = HashMap<String, CoverageData>()
    private val antennaCoverage = HashMap<String, GroundOverlay?>()
    private val imageCoverage = HashMap<String, Bitmap>()

    // var
    private var antennaActiveId: String? = null

    // compass
    private val arrowHead by lazy { findViewById<ImageView>(R.id.imgNeedle) }
    private val arrowHead1 by lazy { findViewById<ImageView>(R.id.imageView9) }
    private val needle by lazy { findViewById<ImageView>(R.id.imageView7) }

    private var bearingToNearest = 0f
    private var currentDegree = 0f

    private val handler = Handler()
    private val arrowHeadAnimatorFadeOut by lazy { getAlphaAnimator(arrowHead, 250, 0.75f, 0f) }
    private val arrowHead1AnimatorFadeIn by lazy { getAlphaAnimator(arrowHead1, 250, 0f, 0.25f) }
    private val needleAnimatorFadeOut by lazy { getAlphaAnimator(needle, 250, 1f, 0f) }

    // coverage
    private var bitmapOverlay: Bitmap? = null
    private var thisOverlay: GroundOverlay? = null
    private var point: Point? = null
    var mMap: GoogleMap? = null

    private var mGoogleGeoCodingAPIKey: Any? = BuildConfig.GOOGLE_API
    private var coverageItem: CoverageDetailData? = null

    /**
     * Runs on the main thread because it updates views and the map directly; every failure path
     * hides the loading panel and shows a toast.
     */
    private fun imageProcessingColor(itemKey: String, distance: String, locationUser: LatLng, locationClosest: LatLng) = launch(Dispatchers.Main) {
        // Resets the shared point before getBitmapColor is given it, so no pixel position is
        // carried over from an earlier lookup.
        point?.set(0, 0)
        val antennaData = antennaDataCollection[itemKey]
        when {
            antennaData != null -> {
                mapsViewModel.coverageDetail(antennaData.coverageId.toInt()).let { item ->
                    if (item != null) {
                        if (item.status == "ok") {
                            coverageItem = item.dataSource
                            val src = Config.url + "/assets/uploads/antenna/" + coverageItem?.folderName + "/files/" + coverageItem?.name + ".png"
                            Log.d("distances 5", itemKey)
                            Log.d("distances 7", "panel-"+coverageItem?.antennaId)
                            val loader = PicassoImageProcess().execute(src)
                            Log.d("distances 7A", loader.toString())
                            if(loader != null) {
                                try {
                                    // Any exception from get() clears the bitmap, so a failed
                                    // download ends in the "not exist" toast below.
                                    bitmapOverlay = loader.get()
                                } catch (e : Exception) {
                                    Log.d("ERROR IMG", e.message.toString())
                                    bitmapOverlay = null;
                                }

                                Log.d("distances 7B", bitmapOverlay.toString())
                                if(bitmapOverlay != null) {
                                    val img = BitmapDescriptorFactory.fromBitmap(bitmapOverlay!!)
                                    Log.d("distances 7C", img.toString())

                                    // LatLngBounds throws IllegalArgumentException when south is
                                    // greater than north, so the stored corners must keep that
                                    // order.
                                    val newarkBounds =  LatLngBounds(
                                            LatLng(coverageItem?.south!!.toDouble(), coverageItem?.west!!.toDouble()),       // South west corner
                                            LatLng(coverageItem?.north!!.toDouble(), coverageItem?.east!!.toDouble()))      // North east corner
                                    Log.d("distances 7D", newarkBounds.toString())

                                    // overlay
                                    val opacity = Preferences(this@MainActivity).getValueInt("value")
                                    // setProgress with an animate flag only exists from API 24, so
                                    // older devices keep the slider where it was.
                                    if (Build.VERSION.SDK_INT > 23) {
                                        findViewById<SeekBar>(R.id.barOpacity).setProgress(opacity, true)
                                    }
                                    // Maps an opacity setting of 0 to 10 onto the 0.0 to 1.0
                                    // overlay transparency, so 7 gives 0.7 and 0 draws the image
                                    // fully opaque.
                                    val transparency = opacity.toFloat()/10
                                    val groundImage = GroundOverlayOptions()
                                            .image(img)
                                            .positionFromBounds(newarkBounds)
                                            .transparency(transparency)
                                            .clickable(true)
                                    Log.d("distances 7E", groundImage.toString())
                                    thisOverlay = mMap?.addGroundOverlay(groundImage)
                                    Log.d("distances 7F", thisOverlay?.toString()!!)
                                    // Both caches are keyed as "panel-" plus the antenna id from
                                    // the coverage detail, not by itemKey.
                                    imageCoverage["panel-${coverageItem?.antennaId}"] = bitmapOverlay!!
                                    antennaCoverage["panel-${coverageItem?.antennaId}"] = thisOverlay!!
                                    // Called after thisOverlay is set, so the slider listener
                                    // removes this overlay rather than an older one.
                                    setOverlay()

                                    // Radian bearing calculation
                                    val bearing = mapsManager.calculateAngle(locationUser, locationClosest).let {
                                        // Folds a negative angle into 0 to 360, so -30 becomes
                                        // 330.
                                        if (it < 0) it + 360f else it
                                    }
                                    Log.d("distances 8", locationUser.toString())

                                    var compareColor = mapsManager.getBitmapColor(thisOverlay!!, bitmapOverlay!!, locationUser, point)

                                    Log.d("distances 9", compareColor.toString())

                                    // show data
                                    findViewById<TextView>(R.id.tvMuxNameDetail).text = antennaData.name
                                    findViewById<TextView>(R.id.tvRangeDetail).text = distance + "Km"
                                    // Rounds to three decimals for display, so -6.123456 becomes
                                    // -6.123.
                                    findViewById<TextView>(R.id.tvLatDetail).text = (1000*antennaData.latitude.toDouble()).roundToLong().div(1000.0).toString()
                                    findViewById<TextView>(R.id.tvLngDetail).text = (1000*antennaData.longitude.toDouble()).roundToLong().div(1000.0).toString()
                                    findViewById<TextView>(R.id.tvCoverageStatus).text = getText(R.string.on_covered_text)

                                    // show signal status
                                    Log.d("SINYAL INDIKATOR", compareColor.toString())
                                    // Matches exact ARGB values only, so any other pixel colour,
                                    // including a blended or transparent one, shows the weak
                                    // signal state.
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
                                    // Stored for later compass updates; the needle turns from the
                                    // current heading to this bearing.
                                    bearingToNearest = bearing

                                    rotateToDegree(currentDegree, bearing)
                                    // The loading panel stays visible for one more second after a
                                    // successful load.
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
     * Returns true only when coverage data exists for itemKey and its bounding box contains the
     * user position; with no data the answer is false.
     */
    private fun checkPos(itemKey: String, locationUser: LatLng): Boolean {
        var result: Boolean

        val coverageData = coverageDataCollection[itemKey]

        // The closest marker and polyline are cleared on every call, whatever the result.
        clearClosestMarker()
        removePolyline()

        when {
            coverageData != null -> {
                val newarkBounds =  LatLngBounds(
                    LatLng(coverageData.south.toDouble(), coverageData.west.toDouble()),       // South west corner
                    LatLng(coverageData.north.toDouble(), coverageData.east.toDouble()))      // North east corner

                result = newarkBounds.contains(locationUser)
            }

            else -> result = false
        }

        return result
    }

    /**
     * Wraps each raw key-value row in a ClosestAntennaItem, keeping list order.
     */
    private fun ArrayList<HashMap<String, String>>.toClosestAntennaList() = this.map {
        ClosestAntennaItem(
            it
        )
    }

    /**
     * Each call registers a new listener, replacing the previous one on the same slider.
     */
    fun setOverlay(){
        findViewById<SeekBar>(R.id.barOpacity).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar,
                                           progress: Int, fromUser: Boolean) {
                // The old overlay is removed before a new one is added, so slider moves replace
                // the image instead of stacking copies on the map.
                thisOverlay?.remove()
                val pref = Preferences(this@MainActivity)
                pref.save("value", progress)
                // Reads back the value just saved, so the live overlay and the next coverage load
                // use the same transparency.
                val transparency = pref.getValueInt("value").toFloat()/10
                // Uses whatever bitmap and bounds the last coverage load left in the fields, so
                // slider changes follow the antenna most recently shown.
                val img = BitmapDescriptorFactory.fromBitmap(bitmapOverlay!!)
                val newarkBounds =  LatLngBounds(
                    LatLng(coverageItem?.south!!.toDouble(), coverageItem?.west!!.toDouble()),       // South west corner
                    LatLng(coverageItem?.north!!.toDouble(), coverageItem?.east!!.toDouble()))      // North east corner
                Log.d("distances 7D", newarkBounds.toString())
                val groundImage = GroundOverlayOptions()
                        .image(img)
                        .positionFromBounds(newarkBounds)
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
}
