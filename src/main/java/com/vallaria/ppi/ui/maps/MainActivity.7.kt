package com.vallaria.ppi.ui.maps

import android.hardware.SensorEventListener
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallaria.ppi.R
import com.vallaria.ppi.base.Config
import com.vallaria.ppi.base.ScopeActivity
import com.vallaria.ppi.data.db.entity.antenna.AntennaData
import com.vallaria.ppi.data.db.entity.content.ContentScheduleData
import com.vallaria.ppi.ui.adapter.PlacesAutoCompleteAdapter
import com.vallaria.ppi.ui.channel.MuxItem
import com.vallaria.ppi.ui.content.ScheduleItem
import com.vallaria.ppi.utilities.DrawerLocker
import com.vallaria.ppi.utilities.MapsManager
import com.bumptech.glide.Glide
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.LatLng
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.kodein.di.KodeinAware

class MainActivity : ScopeActivity(), OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLongClickListener,
    GoogleMap.OnInfoWindowClickListener, SensorEventListener, DrawerLocker, KodeinAware,
    PlacesAutoCompleteAdapter.ClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    private lateinit var mapsViewModel: MapsViewModel

    /**
     * Throws ClassCastException on first use unless the Application implements KodeinAware.
     */
    override val kodein by lazy { (applicationContext as KodeinAware).kodein }

    lateinit var mapsManager: MapsManager
    private lateinit var coverMap: Circle
    private val antennaDataCollection = HashMap<String, AntennaData>()
    private var listMuxArea: List<MuxItem>? = null

    val matrixSize = 10
    val radiusOfPoint = 10
    var coverageBoundDone = true
    var selectedLocation: LatLng? = null
    private var panelActive: String? = null
    private var isPassDirection = false
    private var coverage : Int = 255
    private var antennaActiveId: String? = null
    private var areaServiceId: String? = null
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

        // Throws NumberFormatException when antennaActiveId is null or not a decimal integer.
        // Converting back with toString drops leading zeros, so an id like "007" in muxList never
        // matches.
        val antennaID = Integer.parseInt(antennaActiveId)

        // Throws if the mux list has not been loaded yet. Every matching mux rewrites the same
        // dialog views, so the last match in the list is the one shown.
        listMuxArea!!.forEach{
            if (it.muxList.antennaId == antennaID.toString()){
                Log.e("imgLogo", Config.url+"/"+ it.muxList.logo )
                Glide.with(this).load(Config.url+"/"+it.muxList.logo).into(findViewById<ImageView>(R.id.ivLogoDialog))
                findViewById<TextView>(R.id.tvMuxNameDialog).text = it.muxList.name
                findViewById<TextView>(R.id.tvFreqDialog).text = it.muxList.channel +"/"+ it.muxList.frequency
            }
        }


        val btn = findViewById<AppCompatButton>(R.id.btnDetailMux)
        // Replaces any listener set by an earlier call, so the button always opens the detail for
        // the antenna captured here.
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
     * Runs on Main because LiveData.observe must be called on the main thread.
     */
    private fun getDetailContentView(channelID: String): Job = launch(Dispatchers.Main){
        // A null LiveData means no observer is added and the panel keeps its previous content.
        mapsViewModel.contentDetail(channelID)?.observe(this@MainActivity, Observer {
            val response = it ?: return@Observer
            findViewById<TextView>(R.id.tvTitle).text = response.data?.title
            findViewById<TextView>(R.id.tvMuxName).text = "Sumber MUX :" + response.data?.muxName
            findViewById<TextView>(R.id.tvContent).text = response.data?.content
            findViewById<TextView>(R.id.tvWilName).text = response.data?.areaServiceName
            Glide.with(this@MainActivity).load(response.data?.image).error(R.drawable.image_12)
                .into(findViewById<ImageView>(R.id.ivImageDetail))
            findViewById<TextView>(R.id.tvRatingDialog).text = response.data?.rating

            // When schedules is null, the schedule list keeps whatever adapter it had before.
            response.data?.schedules?.let { initRecycleScheduleView(toScheduleList(it)) }

        })
    }

    /**
     * A null list leaves the RecyclerView untouched. Otherwise a fresh adapter and layout manager
     * replace the old ones each time.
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
    private fun getDetailAntennaMux(antennaID: Int): Job = launch(Dispatchers.Main) {
        mapsViewModel.antennaDetail(antennaID)?.observe(this@MainActivity, Observer {
            val response = it ?: return@Observer
            findViewById<TextView>(R.id.tvLocNameDetail).text = "Wilayah Layanan " + response.dataDetailSource.areaService
            findViewById<TextView>(R.id.tvMuxOptName).text = response.dataDetailSource.mux
            findViewById<TextView>(R.id.tvServiceName).text = response.dataDetailSource.service
            findViewById<TextView>(R.id.tvHeightValue).text = response.dataDetailSource.height+"m"
            findViewById<TextView>(R.id.tvCfValue).text = response.dataDetailSource.channel+"/"+response.dataDetailSource.frequency+"MHz"
            findViewById<TextView>(R.id.tvPowerValue).text = response.dataDetailSource.power+"kW"
            findViewById<TextView>(R.id.tvModValue).text = response.dataDetailSource.modulasi
            findViewById<TextView>(R.id.tvFecValue).text = response.dataDetailSource.fecCodeRate
            findViewById<TextView>(R.id.tvFftValue).text = response.dataDetailSource.fftSize
            findViewById<TextView>(R.id.tvGuardValue).text = response.dataDetailSource.guardInternal
            findViewById<TextView>(R.id.tvLatestValue).text = response.dataDetailSource.dateModified
            // Kept so later steps can refer to the service area of the antenna last shown.
            areaServiceId = response.dataDetailSource.areaServiceId
        })
    }
    fun slideUp(view: View, duration: Int = 500) {
        // The view becomes visible before the slide starts. view.height is 0 until the view has
        // been laid out, and then the slide has no travel.
        view.visibility = View.VISIBLE
        val animate = TranslateAnimation(
                0f, // fromXDelta
                0f,
                view.height.toFloat(), // fromYDelta
                0f
        ) // toYDelta
        animate.duration = duration.toLong()
        // Keeps the end position, a 0 offset, after the animation finishes.
        animate.fillAfter = true
        view.startAnimation(animate)
    }

    fun slideDown(view: View, duration: Int = 500) {
        // The view becomes GONE before the slide starts. fillAfter is false, so no translation is
        // left behind for the next slideUp.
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

    private fun routeToClosestClick(antennaID: String) {
        // The id is stored before the search, because getDetailMux reads it even when no antenna
        // matches.
        antennaActiveId = antennaID
        isPassDirection = false
        // The old marker and route are cleared first, so a failed lookup leaves no stale route on
        // the map.
        clearClosestMarker()
        removePolyline()

        var closestLatLng: LatLng? = null
        // Throws if no location has been selected yet.
        val currentLatLng = selectedLocation!!

        // If several entries share the id, panelActive and the target end up as the last match.
        // Latitude and longitude are strings and are parsed here; a null value throws.
        antennaDataCollection.forEach { (key, value) ->
            val antennaData = antennaDataCollection[key]
            if (antennaID == antennaData?.id) {
                panelActive = key
                closestLatLng = LatLng(antennaData?.latitude!!.toDouble(), antennaData?.longitude!!.toDouble())
            }


        }

        if (closestLatLng != null) {
            // The coverage overlay is cleared only when a target is found, and it is cleared
            // before the new route is drawn.
            clearCoverageMap()
            val closestDistance = mapsManager.calculateDistance(currentLatLng, closestLatLng!!)
            addDirection(currentLatLng, closestLatLng!!)

            Log.d("selectedLocation B", closestDistance.toString())
            imageProcessingColor(panelActive, closestDistance.toString(), currentLatLng, closestLatLng!!)
        } else {
            Toast.makeText(this, "Failed to direct, location antenna not found", Toast.LENGTH_LONG).show()
        }

        // Runs on both branches, so the dialog opens even after the not-found toast.
        getDetailMux()
    }




}
