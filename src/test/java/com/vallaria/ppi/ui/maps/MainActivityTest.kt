/*
 * Exercises the Google map screen under Robolectric, with the device placed in Kota Bandung and
 * compass sensors added before the activity is built. The map's markers, polylines, polygons and
 * ground overlays are read through activity.mMap. Each test acts on views or the map, then waits
 * with idleUntil for the text or map state the fetched answers produce. routeEnd, the last point
 * of the newest line, names the antenna a route runs to, and selectedLocation gives the place a
 * search settled on. One test changes the nominatim.url system property to make the place lookup
 * fail; another swaps the security manager to catch the app's exit.
 */
package com.vallaria.ppi.ui.maps

import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.animation.RotateAnimation
import android.widget.EditText
import android.widget.Filter
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.navigation.NavigationView
import com.vallaria.ppi.R
import com.vallaria.ppi.addCompassSensors
import com.vallaria.ppi.faceEast
import com.vallaria.ppi.idleUntil
import com.vallaria.ppi.placeDevice
import com.vallaria.ppi.rows
import com.vallaria.ppi.startHost
import com.vallaria.ppi.app
import com.vallaria.ppi.ui.contact.ContactActivity
import com.vallaria.ppi.ui.faq.FaqActivity
import com.vallaria.ppi.ui.guide.GuideActivity
import com.vallaria.ppi.ui.information.InformationActivity
import com.vallaria.ppi.ui.news.NewsActivity
import com.vallaria.ppi.ui.perangkat.PerangkatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.net.ServerSocket

/**
 * Listing DeviceFilter among the shadows is what makes it replace the default Filter shadow for
 * every test in the class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainActivityTest.DeviceFilter::class])
class MainActivityTest {
    /** Filters run on their own thread, as on a device (Robolectric's shadow runs them inline). */
    @Implements(Filter::class)
    class DeviceFilter

    private lateinit var activity: MainActivity
    /**
     * The !! turns a map that is not there into an immediate failure rather than a null check
     * further on.
     */
    private val map get() = activity.mMap!!
    /**
     * Where the device is placed; the search for Bandung must also settle on this exact point.
     */
    private val kotaBandung = LatLng(-6.9175, 107.6191)

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    private fun list(id: Int) = activity.findViewById<RecyclerView>(id)
    private fun rowTexts(id: Int, textId: Int) = list(id).rows().map { it.findViewById<TextView>(textId).text.toString() }
    /**
     * The last point of the newest route line, which the tests below treat as the antenna end of
     * the route.
     */
    private fun routeEnd() = map.polylines.last().points.last()

    /** The device is in Kota Bandung, inside the red zone of Bukit Tunggul (antenna 3). */
    @Before
    fun start() {
        startHost()
        placeDevice(kotaBandung.latitude, kotaBandung.longitude)
        addCompassSensors()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Every test starts only after the mux name in the bottom dialog is filled, that is, after
        // the first covering antenna is known.
        idleUntil { text(R.id.tvMuxNameDialog).isNotEmpty() }
    }

    @Test
    fun antennaMarkersComeFromTheServer() {
        assertEquals(
            listOf("Joglo", "Cimanggis", "Bukit Tunggul", "Soreang", "Wonokromo", "Gresik"),
            map.markers.filter { it.title != "SELECTED LOCATION" }.map { it.title })
    }

    @Test
    fun markerInfoWindowAndChangeOfRoute() {
        val antenna = map.markers.first { it.title == "Joglo" }
        // Clicking a marker shows its info window, whose titleV holds the marker title.
        map.click(antenna)
        assertEquals("Joglo", antenna.infoWindow!!.findViewById<TextView>(R.id.titleV).text.toString())

        val here = map.markers.first { it.title == "SELECTED LOCATION" }
        // The device marker's info window opens a dialog whose route_list holds Bukit Tunggul then
        // Soreang. Tapping the second row redraws the route so it ends at Soreang's position.
        map.click(here)
        map.clickInfoWindow(here)
        val routes = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.route_list).rows()
        assertEquals(listOf("Bukit Tunggul", "Soreang"), routes.map { it.findViewById<TextView>(R.id.textView_name).text.toString() })
        routes[1].performClick()
        idleUntil { routeEnd() == LatLng(-7.03, 107.52) }
    }

    @Test
    fun myPositionAndLongPressFindTheCoveringAntenna() {
        click(R.id.ivBtnPosition)
        // After my position, the status reads covered and the route ends at Bukit Tunggul, shown
        // with strong signal and Cakrawala Siar in the mux card.
        idleUntil { text(R.id.tvCoverageStatus) == app.getString(R.string.on_covered_text) }
        assertEquals(LatLng(-6.83, 107.69), routeEnd())
        assertEquals("Bukit Tunggul", text(R.id.tvMuxNameDetail))
        assertEquals("Sinyal Kuat", text(R.id.tvSigNameDetail))
        assertEquals("Cakrawala Siar", text(R.id.tvMuxNameDialog))
        assertTrue(shown(R.id.llDialog))

        // Kota Bogor lies in the medium ring of Cimanggis
        map.longClick(LatLng(-6.5971, 106.8060))
        idleUntil { text(R.id.tvMuxNameDetail) == "Cimanggis" }
        idleUntil { text(R.id.tvSigNameDetail) == "Sinyal Sedang" }
        assertEquals(LatLng(-6.37, 106.89), routeEnd())
    }

    @Test
    fun closestCoveringAntennaAndSignalRules() {
        // Outside every coverage box: nothing covers it
        map.longClick(LatLng(-8.5, 110.0))
        // The long press on a point with no coverage ends in the not-covered toast rather than a
        // route.
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.not_covered_text) }
        // Inside both Jakarta boxes, Joglo is the nearer one
        map.longClick(LatLng(-6.25, 106.75))
        // This point lies in both Jakarta boxes; Joglo is chosen as the nearer one.
        idleUntil { text(R.id.tvMuxNameDetail) == "Joglo" }
        // The grey ring of Bukit Tunggul's image, then its box corner outside the image's rings
        for (weak in listOf(LatLng(-6.83, 108.02), LatLng(-6.45, 108.07))) {
            map.longClick(weak)
            idleUntil { text(R.id.tvMuxNameDetail) == "Bukit Tunggul" && text(R.id.tvSigNameDetail) == "Sinyal Lemah" }
            // Blanking the name means the wait for the second point cannot pass on text left by
            // the first.
            activity.findViewById<TextView>(R.id.tvMuxNameDetail).text = ""
        }
    }

    @Test
    fun muxCardOpensTheAntennaDetail() {
        click(R.id.btnDetailMux)
        idleUntil { text(R.id.tvLocNameDetail) == "Wilayah Layanan Bandung Raya" }
        assertTrue(shown(R.id.llDetail))
        // Only the units are checked: height ends in m and frequency in MHz.
        assertTrue(text(R.id.tvHeightValue).endsWith("m"))
        assertTrue(text(R.id.tvCfValue).endsWith("MHz"))
    }

    @Test
    fun searchByCodeCoordinateNameAndSuggestion() {
        click(R.id.etSearchPlace)
        assertTrue(shown(R.id.llSearch))
        val field = activity.findViewById<EditText>(R.id.etSearchPlaceDialog)
        fun search(query: String) {
            field.setText(query)
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }

        search("Joglo")
        // A query equal to an antenna name moves to that antenna, so both the selected location
        // and the camera target become Joglo's position.
        idleUntil { activity.selectedLocation == LatLng(-6.22, 106.76) }
        assertEquals(LatLng(-6.22, 106.76), map.cameraPosition.target)

        // A lat,lng query puts the SELECTED LOCATION marker at exactly those numbers, and
        // Wonokromo is found covering them.
        search("-7.2575,112.7521")
        idleUntil { text(R.id.tvMuxNameDetail) == "Wonokromo" }
        assertEquals(LatLng(-7.2575, 112.7521), map.markers.last { it.title == "SELECTED LOCATION" }.position)

        search("Kota Cimahi")
        idleUntil { activity.selectedLocation == LatLng(-6.8722, 107.5425) }

        // Several places match: the first, most relevant one is taken
        search("Bandung")
        idleUntil { activity.selectedLocation == kotaBandung }

        // The place search does not answer: the search ends with its message, and searching goes on
        val places = System.getProperty("nominatim.url")
        // Appending none/ points the place lookup at a path under the stub. The search ends on the
        // not-found message with loading hidden, and after the property is restored the same query
        // succeeds.
        System.setProperty("nominatim.url", places + "none/")
        search("Kota Cimahi")
        idleUntil { text(R.id.tvInfo) == "Data Tidak Ditemukan Silahkan Coba Cari Lagi ...." && !shown(R.id.group_loading) }
        System.setProperty("nominatim.url", places)
        search("Kota Cimahi")
        idleUntil { activity.selectedLocation == LatLng(-6.8722, 107.5425) }

        // Setting text without the search action lists suggestions; tapping the only one moves
        // both the selection and the camera to Lembang.
        field.setText("Lembang")
        idleUntil { rowTexts(R.id.places_recycler_view, R.id.tvPlaceName) == listOf("Lembang") }
        list(R.id.places_recycler_view).rows()[0].performClick()
        idleUntil { activity.selectedLocation == LatLng(-6.812, 107.618) }
        assertEquals(LatLng(-6.812, 107.618), map.cameraPosition.target)

        field.setText("Atlantis")
        idleUntil { list(R.id.places_recycler_view).rows().isEmpty() }
        // ServerSocket(0) takes a free port, and use closes it at once, so nothing listens there.
        // The suggestion request fails and the toast carries ApiException.
        System.setProperty("nominatim.url", "http://localhost:${ServerSocket(0).use { it.localPort }}/")
        field.setText("Lembang")
        idleUntil { ShadowToast.getTextOfLatestToast()?.contains("ApiException") == true }
    }

    @Test
    fun areaBorderSwitch() {
        // Switched on, the area borders appear as three polygons once fetched. Switched off, they
        // are gone at once, while the seven markers (six antennas and the device) stay.
        val area = activity.findViewById<Switch>(R.id.swArea)
        area.performClick()
        idleUntil { map.polygons.size == 3 }
        area.performClick()
        assertEquals(0, map.polygons.size)
        assertEquals(7, map.markers.size)
    }

    @Test
    fun muxListOfTheServiceAreaWithItsCities() {
        click(R.id.ivBtnMux)
        assertTrue(shown(R.id.llMux))
        assertEquals("Wilayah Layanan Bandung Raya", text(R.id.areaServiceValueMux))
        // The mux list is already filled when the panel shows: four rows for Bandung Raya.
        assertEquals(4, list(R.id.areaRecyclerView).rows().size)
        // the cities come from a fetch of their own, which may answer after the mux list
        idleUntil { rowTexts(R.id.cityRecyclerView, R.id.textView_name).contains("Kota Bandung") }
    }

    @Test
    fun channelsOfTheAntenna() {
        click(R.id.ivBtnChannel)
        // (6) is the channel count for the antenna's service area, which transmitterValue names.
        idleUntil { text(R.id.antenna_info_total) == "(6)" }
        assertEquals("Wilayah Layanan Bandung Raya", text(R.id.transmitterValue))
        assertEquals("TVRI Nasional", rowTexts(R.id.channelRecyclerView, R.id.textView_name)[0])
    }

    @Test
    fun programmesFilteredAndTheirSchedule() {
        click(R.id.ivBtnChannel)
        idleUntil { text(R.id.antenna_info_total) == "(6)" }
        list(R.id.channelRecyclerView).rows()[1].performClick() // TVRI Daerah
        idleUntil { rowTexts(R.id.rvContent, R.id.tvName) == listOf("Kabar Daerah", "Seni Tradisi Malam") }

        click(R.id.ivFilter)
        val ratings = activity.findViewById<RadioGroup>(R.id.rgFilter)
        idleUntil { ratings.childCount == 4 }
        // The rating radio buttons, four of them, are added when the filter panel opens. Sort
        // followed by apply reverses the programme order.
        click(R.id.ivSort)
        click(R.id.btnFilter)
        idleUntil { rowTexts(R.id.rvContent, R.id.tvName) == listOf("Seni Tradisi Malam", "Kabar Daerah") }

        click(R.id.ivFilter)
        idleUntil { ratings.childCount == 4 }
        ratings.getChildAt(0).performClick() // SU
        // Rating SU together with the text kabar leaves only Kabar Daerah.
        activity.findViewById<EditText>(R.id.et_search).setText("kabar")
        click(R.id.btnFilter)
        idleUntil { rowTexts(R.id.rvContent, R.id.tvName) == listOf("Kabar Daerah") }

        // Tapping a programme opens its detail card, and its schedule list fills afterwards.
        list(R.id.rvContent).rows()[0].performClick()
        idleUntil { text(R.id.tvTitle) == "Kabar Daerah" }
        assertTrue(shown(R.id.llDetailContent))
        idleUntil { list(R.id.rvSchedule).rows().isNotEmpty() }
    }

    @Test
    fun legendAndOverlayOpacity() {
        idleUntil { map.groundOverlays.isNotEmpty() } // the seekbar works once the coverage image is there
        click(R.id.ivLegend)
        assertTrue(shown(R.id.llLegend))
        // Progress 7 sets the transparency of the single coverage overlay to 0.7.
        activity.findViewById<SeekBar>(R.id.barOpacity).progress = 7
        assertEquals(1, map.groundOverlays.size)
        assertEquals(0.7f, map.groundOverlays[0].transparency, 0.001f)
    }

    @Test
    fun compassPointsToTheNearestAntenna() {
        click(R.id.ivBtnPosition)
        idleUntil { text(R.id.tvCoverageStatus) == app.getString(R.string.on_covered_text) }
        faceEast()
        // The arrow's end angle is read from the RotateAnimation's mToDegrees field.
        val arrow = activity.findViewById<View>(R.id.compass_view).animation as RotateAnimation
        // calculateAngle gives the bearing from Kota Bandung to Bukit Tunggul; with faceEast the
        // expected angle is that bearing less 90.
        val bearing = activity.mapsManager.calculateAngle(kotaBandung, LatLng(-6.83, 107.69))
        // the arrow turns from the bearing by the device's heading
        assertEquals(bearing - 90, ReflectionHelpers.getField<Float>(arrow, "mToDegrees"), 1f)
    }

    @Test
    fun zoomButtons() {
        click(R.id.ivZoomIn)
        // One zoom in lands at 10.2 and two zoom outs at 10.0, so each zoom-out step here is 0.1.
        assertEquals(10.2f, map.cameraPosition.zoom, 0.001f)
        click(R.id.ivZoomOut)
        click(R.id.ivZoomOut)
        assertEquals(10.0f, map.cameraPosition.zoom, 0.001f)
    }

    @Test
    fun drawerCountdownAndBackTwiceToLeave() {
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        click(R.id.ivMenu)
        idleUntil { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) } // computeScroll: the frames a screen would draw
        assertEquals("Selamat Datang Sinyal TV Digital!", text(R.id.tvCountDrawer))

        val menu = activity.findViewById<NavigationView>(R.id.navigationView).menu
        val screens = mapOf(
            R.id.nav_perangkat to PerangkatActivity::class.java, R.id.nav_guide to GuideActivity::class.java,
            R.id.nav_faq to FaqActivity::class.java, R.id.nav_info to InformationActivity::class.java,
            R.id.nav_news to NewsActivity::class.java, R.id.nav_contact to ContactActivity::class.java)
        for ((item, screen) in screens) {
            // performIdentifierAction runs the item's handler as a tap would. Each item must start
            // its own screen, and the contact screen must get areaServiceId 2.
            menu.performIdentifierAction(item, 0)
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            if (screen == ContactActivity::class.java) assertEquals("2", started.getStringExtra("areaServiceId"))
        }

        drawer.closeDrawers()
        // The back presses follow only once the drawer is both not open and no longer visible.
        idleUntil { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.START) && !drawer.isDrawerVisible(GravityCompat.START) }
        // The first back press only warns with a toast.
        activity.onBackPressed()
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast())
        val previous = System.getSecurityManager()
        var exited = false
        // The second back press exits the process. This security manager allows every other check,
        // records the exit call and throws, so the test JVM survives. The previous manager is put
        // back in finally.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkExit(status: Int) { exited = true; throw SecurityException("exit $status") }
        })
        try {
            activity.onBackPressed()
        } catch (e: SecurityException) {
        } finally {
            System.setSecurityManager(previous)
        }
        assertTrue(exited)
    }
}
