package com.vallaria.ppi.ui.maps

import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallaria.ppi.R
import com.vallaria.ppi.base.ScopeActivity
import com.vallaria.ppi.data.db.entity.antenna.AntennaData
import com.vallaria.ppi.data.db.entity.channel.ChannelData
import com.vallaria.ppi.data.db.entity.content.ContentBroadcastData
import com.vallaria.ppi.ui.adapter.PlacesAutoCompleteAdapter
import com.vallaria.ppi.ui.channel.ChannelItem
import com.vallaria.ppi.ui.channel.MuxItem
import com.vallaria.ppi.ui.content.ContentItem
import com.vallaria.ppi.utilities.DrawerLocker
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.kodein.di.KodeinAware
import android.hardware.SensorEventListener

class MainActivity : ScopeActivity(),
    OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener,
    GoogleMap.OnMapLongClickListener,
    GoogleMap.OnInfoWindowClickListener,
    SensorEventListener,
    DrawerLocker,
    KodeinAware,
    PlacesAutoCompleteAdapter.ClickListener {

    /**
     * Keyed by panel id strings of the form "panel-<n>", as built in getAreaOfService.
     */
    private val antennaDataCollection: HashMap<String, AntennaData> = hashMapOf()
    private var panelActive: String? = null
    private var isDetail: Boolean? = false

    //filter
    private var rating: String? = null
    private var order: String? = null
    private var searchContent: String? = null

    private var channelId: String? = null
    private lateinit var mapsViewModel: MapsViewModel

    private fun getRatingList() = launch(Dispatchers.Main) {
        // Lives for this coroutine and is shared by every sort-button click set up below, so the
        // toggle persists across emissions.
        var descending = false
        val responseRating = mapsViewModel.ratingList()
        findViewById<RadioGroup>(R.id.rgFilter).removeAllViews()
        responseRating?.observe(this@MainActivity, { response ->
            if (response == null) return@observe
            // Reset on each emission; if no radio button is tapped, the filter applies an empty
            // rating.
            var idRating = 0
            var filterTitle = ""
            if (!response.data.isNullOrEmpty())
                response.data.forEach { data ->
                    val rdbtn = RadioButton(this@MainActivity)
                    rdbtn.id = View.generateViewId()
                    rdbtn.text = data.description
                    rdbtn.tag = data.id
                    rdbtn.setOnClickListener {
                        idRating = it.id
                        // The tag holds data.id, so the rating sent is the option's id, not its
                        // description.
                        filterTitle = it.tag.toString()
                    }
                    findViewById<RadioGroup>(R.id.rgFilter).addView(rdbtn)
                }

            findViewById<ImageView>(R.id.ivSort).setOnClickListener {
                // The first tap always yields "desc" with a grey icon, the next "asc" with a red
                // one, alternating after that.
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

            findViewById<AppCompatButton>(R.id.btnFilter).setOnClickListener {
                findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE
                // Search text is read at the moment Filter is tapped, not as it is typed.
                searchContent = findViewById<EditText>(R.id.et_search).text.toString()
                rating = filterTitle
                getContentList()
                slideDown(findViewById<RelativeLayout>(R.id.llFilter))
                slideUp(findViewById<RelativeLayout>(R.id.llContent))
            }
            findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
        })
    }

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
                    // Cleared before the detail request so the detail view opens in its non-detail
                    // state.
                    isDetail = false
                    getDetailContent(item.contentBroadcastData.id)
                }
                // The loading overlay hides after a fixed 1000 ms, whether or not the request has
                // finished.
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

    private fun getChannelAntennaList(antennaId: Int) = launch(Dispatchers.Main) {
        val responseChannelAntenna = mapsViewModel.channelAntennaList(antennaId)
        responseChannelAntenna?.observe(this@MainActivity, { response ->
            if (response == null) return@observe
            // panelActive is the key into antennaDataCollection, so the header matches the active
            // panel.
            val areaService = antennaDataCollection[panelActive]
            if (areaService != null)
                findViewById<TextView>(R.id.transmitterValue).text = "Wilayah Layanan " + areaService.areaService
            // With no entry for panelActive, toString on the null receiver passes the text "null"
            // as data.
            val data = areaService?.channel.toString()
            response.dataSource?.let {
                initChannelRecycleView(toChannelList(it, data))
                // Shows the channel count, for example "(3)" for three entries.
                findViewById<TextView>(R.id.antenna_info_total).text = "(" + it.size + ")"
            }

            // Hidden even when dataSource is null, so the overlay never stays up on an empty
            // response.
            findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
        })
    }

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
            // For example, panelActive "panel-0" and antennaId 5 look up "panel-5"; an antennaId
            // of 0 or below keeps "panel-0".
            panelId = "panel-$antennaId"
        }
        val areaService = antennaDataCollection[panelId]
        if (areaService != null) {
            findViewById<TextView>(R.id.areaServiceValueMux).text =
                "Wilayah Layanan " + areaService.areaService
            getMuxList(areaService.areaServiceId.toInt())
        }
    }

    /**
     * Kept so that tapping a mux can build the detail list; null until the first mux response.
     */
    private var listMuxArea: List<MuxItem>? = null
    private fun getMuxList(areaId: Int) = launch(Dispatchers.Main) {
        val responseMux = mapsViewModel.muxList(areaId)
        responseMux?.observe(this@MainActivity, { response ->
            if (response == null) return@observe
            listMuxArea = response.dataSource?.let { toMuxList(it, it.size) }
            initAreaRecycleView(response.dataSource?.let { toMuxList(it, it.size) })
        })
        // This runs as soon as the observer is registered, not after the mux list has arrived.
        getDetailMux()
    }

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
                            // Hidden in the same callback that showed it, right after the detail
                            // panel becomes visible.
                            findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
                            // Uses the list from the latest response, so nothing is built until a
                            // response has arrived; item.index picks the tapped entry.
                            listMuxArea?.let { it1 -> initMuxRecycleView(it1, item.index) }
                        }
                        // Cancel only dismisses the dialog.
                        setNegativeButton("Batal") { _, _ -> }
                    }
                    val alertDialog: AlertDialog = dialog.create()
                    alertDialog.show()
                }

            }
        }
    }

}
