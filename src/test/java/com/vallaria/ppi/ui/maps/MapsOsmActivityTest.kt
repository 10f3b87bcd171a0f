/*
 * Drives the osmdroid map screen with the device near Jakarta, against a RequestLog whose url
 * replaces Config.url. Each test can give an endpoint another answer through log.answers, and
 * log.stop ends the log after the test. open shows the screen, then waits for the first route from
 * the device to Joglo and for Joglo's four channel rows. assertRoute is the shared check after
 * each selection: one polyline from the point to the antenna, one ground overlay with an image,
 * the coverage flag, and seven markers. Where a changed answer needs a fresh start, the screen is
 * destroyed and shown again.
 */
package com.vallaria.ppi.ui.maps

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.view.animation.RotateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.vallaria.ppi.R
import com.vallaria.ppi.RequestLog
import com.vallaria.ppi.addCompassSensors
import com.vallaria.ppi.base.Config
import com.vallaria.ppi.faceEast
import com.vallaria.ppi.idleUntil
import com.vallaria.ppi.internal.Preferences
import com.vallaria.ppi.placeDevice
import com.vallaria.ppi.rows
import com.vallaria.ppi.startHost
import com.vallaria.ppi.ui.contact.ContactActivity
import com.vallaria.ppi.ui.faq.FaqActivity
import com.vallaria.ppi.ui.guide.GuideActivity
import com.vallaria.ppi.ui.information.InformationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.GroundOverlay
import org.osmdroid.views.overlay.ItemizedIconOverlay
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.OverlayItem
import org.osmdroid.views.overlay.Polyline
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MapsOsmActivityTest {
    private lateinit var a: MapsOsmActivity
    /**
     * Kept so a test can pause, stop and destroy the screen and then show a new one in its place.
     */
    private lateinit var c: ActivityController<MapsOsmActivity>
    private lateinit var log: RequestLog
    /**
     * Where the device is placed, near Joglo.
     */
    private val here = GeoPoint(-6.20, 106.84)

    @Before
    fun open() {
        startHost()
        log = RequestLog() // a test may give an endpoint another answer
        Config.url = log.url
        placeDevice(here.latitude, here.longitude)
        addCompassSensors()
        show()
        assertRoute(here, "Joglo", -6.22, 106.76)
        idleUntil { texts(R.id.areaRecyclerView, R.id.textView_channel) == listOf("27/522", "28/530", "30/546", "34/578") }
    }

    @After
    fun close() = log.stop()

    /** Opens the map screen. */
    private fun show() {
        // The activity is only created at first, so the map's data connection is off before it
        // starts and osmdroid fetches no tiles over the network; the rest of the lifecycle
        // follows.
        c = Robolectric.buildActivity(MapsOsmActivity::class.java).create()
        a = c.get()
        a.map.setUseDataConnection(false)
        c.start().postCreate(null).resume().visible()
    }

    private fun text(id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun shown(id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    private fun rows(id: Int): List<View> = a.findViewById<RecyclerView>(id).rows()
    private fun texts(list: Int, id: Int) = rows(list).map { it.findViewById<TextView>(id).text.toString() }
    /**
     * Each icon overlay holds one item, so item 0 stands for the marker.
     */
    private fun markers() = a.map.overlays.filterIsInstance<ItemizedIconOverlay<OverlayItem>>().map { it.getItem(0) }
    private fun coverage() = a.map.overlays.filterIsInstance<GroundOverlay>().single()
    private fun selected() = a.recAntennaDataSelected?.name
    /**
     * The colour of the mux logo's centre pixel, or null while the dialog's image is not a bitmap.
     */
    private fun logo() = ((a.findViewById<ImageView>(R.id.ivLogoDialog).drawable as? BitmapDrawable)?.bitmap)?.run { getPixel(width / 2, height / 2) }
    /**
     * The compass arrow's end angle, read from the RotateAnimation's mToDegrees field.
     */
    private fun compass() = ReflectionHelpers.getField<Float>(a.findViewById<View>(R.id.compass_view).animation as RotateAnimation, "mToDegrees")
    /**
     * Builds a touch at the point's screen pixel, raised by dy pixels.
     */
    private fun event(p: GeoPoint, action: Int, dy: Int = 0) = a.map.projection.toPixels(p, null).let {
        MotionEvent.obtain(0, 0, action, it.x.toFloat(), (it.y - dy).toFloat(), 0)
    }

    /** The route line from the point to the antenna, one coverage overlay, one location marker beside the six antennas. */
    private fun assertRoute(from: GeoPoint, antenna: String, lat: Double, lng: Double, covered: Boolean = true) {
        // The antenna name and a single ground overlay are awaited together, so the line and
        // overlay are read only after the new selection has drawn.
        idleUntil { selected() == antenna && a.map.overlays.filterIsInstance<GroundOverlay>().size == 1 }
        val line = a.map.overlays.filterIsInstance<Polyline>().single().actualPoints
        assertEquals(from.latitude, line[0].latitude, 0.002)
        assertEquals(from.longitude, line[0].longitude, 0.002)
        // The antenna end must match exactly, while the start only has to lie within 0.002° of the
        // point.
        assertEquals(GeoPoint(lat, lng), line[1])
        assertEquals(covered, a.coverageAnt)
        assertNotNull(coverage().image)
        val location = markers().single { it.title == "My Location" }.point
        assertEquals(from.latitude, location.latitude, 0.002)
        // Seven markers: the six antennas plus My Location.
        assertEquals(7, markers().size)
    }

    @Test
    fun antennaMarkersAndTheirDialog() {
        assertEquals(setOf("Joglo", "Cimanggis", "Bukit Tunggul", "Soreang", "Wonokromo", "Gresik", "My Location"), markers().map { it.title }.toSet())
        val cimanggis = markers().single { it.title == "Cimanggis" }.point as GeoPoint
        // The tap goes 5 pixels above Cimanggis's point. The overlay manager must report it
        // handled, and the dialog it opens names the antenna.
        assertTrue(a.map.overlayManager.onSingleTapConfirmed(event(cimanggis, MotionEvent.ACTION_UP, 5), a.map))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Cimanggis", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // The server finds no antennas: a long press, before the answer or after it, and my position draw no route.
        // A screen may start from the app's last antenna answer, so a first screen fetches this one.
        log.answers["get_antenna"] = """{"status":"error","message":"Data tidak ditemukan","antenna":[],"coverage":[]}"""
        c.pause().stop().destroy()
        show()
        // antenna holds the fetched answer; isCompleted shows that the first screen's fetch of the
        // error answer has finished.
        idleUntil { a.mapsViewModel.antenna.isCompleted }
        c.pause().stop().destroy()
        show()
        val press = a.map.overlays.filterIsInstance<MapEventsOverlay>().single()
        press.onLongPress(event(here, MotionEvent.ACTION_DOWN), a.map)
        // The first long press comes before the answer has an observer and the second after one is
        // attached, so both orders meet the empty answer before my position is tapped.
        idleUntil { a.mapsViewModel.antenna.run { isCompleted && getCompleted().hasObservers() } }
        press.onLongPress(event(here, MotionEvent.ACTION_DOWN), a.map)
        a.findViewById<View>(R.id.ivBtnPosition).performClick()
        // With no antennas, only My Location is left and no route is drawn.
        idleUntil { markers().map { it.title } == listOf("My Location") }
        assertTrue(a.map.overlays.none { it is Polyline })
        // and when the screen opens again, they are there
        log.answers.clear()
        c.pause().stop().destroy()
        show()
        assertRoute(here, "Joglo", -6.22, 106.76)
    }

    @Test
    fun myPositionAndLongPressRouteToTheNearestAntenna() {
        // The coverage bounds are Joglo's position ±0.4°: -5.82 and -6.62 around -6.22, and 106.36
        // and 107.16 around 106.76.
        assertEquals(listOf(-5.82, 106.36, -6.62, 107.16), coverage().bounds.run { listOf(latNorth, lonWest, latSouth, lonEast) })
        assertEquals(listOf("Cakrawala Siar", "30/546"), listOf(text(R.id.tvMuxNameDialog), text(R.id.tvFreqDialog)))
        // The logo is awaited because its pixel is only there once the image has loaded.
        idleUntil { logo() == 0xff21a595.toInt() }

        val press = a.map.overlays.filterIsInstance<MapEventsOverlay>().single()
        val bandung = GeoPoint(-6.9175, 107.6191)
        press.onLongPress(event(bandung, MotionEvent.ACTION_DOWN), a.map)
        assertRoute(bandung, "Bukit Tunggul", -6.83, 107.69)
        // Choosing Bukit Tunggul replaces Joglo's channel rows with its own four.
        idleUntil { texts(R.id.areaRecyclerView, R.id.textView_channel) == listOf("25/506", "29/538", "33/570", "41/634") }

        val yogyakarta = GeoPoint(-7.80, 110.36)
        press.onLongPress(event(yogyakarta, MotionEvent.ACTION_DOWN), a.map)
        // Yogyakarta lies outside the coverage, yet the route still goes to Gresik, with the
        // coverage flag false.
        assertRoute(yogyakarta, "Gresik", -7.16, 112.65, covered = false)

        // The coverage record is missing: the route is drawn without a coverage image
        log.answers["get_coverage_by_id"] = """{"status":"error","message":"Data tidak ditemukan","data":null}"""
        // assertRoute cannot be used here because it expects a ground overlay. The wait is on the
        // failure toast, after which Bukit Tunggul is still selected.
        press.onLongPress(event(bandung, MotionEvent.ACTION_DOWN), a.map)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Failed to load Overlay Image. Please Try Again!" }
        assertEquals("Bukit Tunggul", selected())
        assertTrue(a.map.overlays.none { it is GroundOverlay })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theWindowShowsTheOsmdroidMap() {
        val window = a.window.decorView
        val shot = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888).also { window.draw(Canvas(it)) }
        val at = IntArray(2).also { a.map.getLocationInWindow(it) }
        // north-west of the device, inside the red coverage overlay; no view on top hides the map
        val pixel = shot.getPixel(at[0] + a.map.width / 4, at[1] + a.map.height / 4)
        // The pixel's hex form is the failure message; its red must exceed its blue by more than
        // 40.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > Color.blue(pixel) + 40)
    }

    @Test
    fun placeSearchListsPlacesAndGoesToTheTappedOne() {
        a.findViewById<View>(R.id.etSearchPlace).performClick()
        val field = a.findViewById<EditText>(R.id.etSearchPlaceDialog)
        // For Ba the loading group stays hidden, while Zzzz shows it at once and ends on the
        // not-found message.
        field.setText("Ba")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertFalse(shown(R.id.group_loading))
        field.setText("Zzzz")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(shown(R.id.group_loading))
        idleUntil { !shown(R.id.group_loading) }
        assertEquals("Data Tidak Ditemukan Silahkan Coba Cari Lagi ....", text(R.id.tvInfo))

        field.setText("Bandung")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { rows(R.id.places_recycler_view).isNotEmpty() }
        assertEquals(listOf("Kota Bandung, Jawa Barat, Indonesia", "Jalan Asia Afrika, Bandung, Jawa Barat, Indonesia",
            "Soreang, Kabupaten Bandung, Jawa Barat, Indonesia", "Lembang, Kabupaten Bandung Barat, Jawa Barat, Indonesia"),
            texts(R.id.places_recycler_view, R.id.tvPlaceName))
        // 117Km is the distance from the device to Kota Bandung: 0.7175° of latitude is about 80
        // km and 0.779° of longitude here about 86 km, about 117 km combined.
        assertEquals("117Km", texts(R.id.places_recycler_view, R.id.tvRadius)[0])
        assertFalse(shown(R.id.group_loading) || shown(R.id.llInfo))

        rows(R.id.places_recycler_view)[0].performClick()
        assertRoute(GeoPoint(-6.9175, 107.6191), "Bukit Tunggul", -6.83, 107.69)
        // The arrow then points from Bandung to Bukit Tunggul: 0.0875° north and about 0.070° east
        // give a bearing near 39°, with the heading still 0.
        assertEquals(39.0f, compass(), 0.5f)
        // After a place is chosen, the top search bar shows and the search panel is closed.
        assertTrue(shown(R.id.llSearchTop) && !shown(R.id.llSearch))
    }

    @Test
    fun muxListDetailCardChannelsLegendAndOpacity() {
        a.findViewById<View>(R.id.ivBtnMux).performClick()
        assertTrue(shown(R.id.llMux))
        rows(R.id.areaRecyclerView)[1].performClick()
        // The second mux row selects Cimanggis and routes the device there.
        assertRoute(here, "Cimanggis", -6.37, 106.89)
        idleUntil { text(R.id.tvMuxNameDialog) == "Garuda Media" && logo() == 0xff078c7c.toInt() }
        assertEquals("34/578", text(R.id.tvFreqDialog))

        a.findViewById<View>(R.id.btnDetailMux).performClick()
        idleUntil { text(R.id.tvMuxOptName) == "Nusantara Media" }
        assertTrue(shown(R.id.llDetail))
        assertEquals(listOf("Wilayah Layanan Jakarta dan Sekitarnya", "180.0m", "28/530MHz", "7.5kW", "256-QAM", "Cimanggis"),
            listOf(R.id.tvLocNameDetail, R.id.tvHeightValue, R.id.tvCfValue, R.id.tvPowerValue, R.id.tvModValue, R.id.tvMuxNameDetail).map(::text))

        a.findViewById<View>(R.id.ivBtnChannel).performClick()
        idleUntil { rows(R.id.channelRecyclerView).size == 6 }
        assertEquals(listOf("TVRI Nasional", "TVRI Daerah", "Nusantara TV", "Nusantara Berita", "Cakrawala TV", "Garuda TV"),
            texts(R.id.channelRecyclerView, R.id.textView_name))
        assertEquals(listOf("Wilayah Layanan Jakarta dan Sekitarnya", "(6)"), listOf(text(R.id.transmitterValue), text(R.id.antenna_info_total)))

        a.findViewById<View>(R.id.ivLegend).performClick()
        assertTrue(shown(R.id.llLegend))
        // Progress 3 gives transparency 0.3 and is saved as 3 under value. The route check after
        // it confirms there is still one overlay and the same selection.
        a.findViewById<SeekBar>(R.id.barOpacity).progress = 3
        idleUntil { coverage().transparency == 0.3f }
        assertEquals(3, Preferences(a).getValueInt("value"))
        assertRoute(here, "Cimanggis", -6.37, 106.89)
    }

    @Test
    fun drawerCountdownCompassAndZoom() {
        val menu = a.findViewById<NavigationView>(R.id.navigationView).menu
        val started = listOf(R.id.nav_guide, R.id.nav_info, R.id.nav_faq, R.id.nav_contact).map {
            menu.performIdentifierAction(it, 0)
            shadowOf(a).nextStartedActivity
        }
        assertEquals(listOf(GuideActivity::class.java, InformationActivity::class.java, FaqActivity::class.java, ContactActivity::class.java).map { it.name },
            started.map { it.component!!.className })
        // With the device near Joglo, the contact screen gets area 1.
        assertEquals("1", started[3].getStringExtra("areaServiceId"))
        assertEquals("Selamat Datang Sinyal TV Digital!", text(R.id.tvCountDrawer))

        // 255.9 is the bearing from the device to Joglo, 0.02° south and about 0.0795° west, with
        // heading 0.
        assertEquals(255.9f, compass(), 0.5f)
        // after my position the arrow follows the device's heading
        val line = a.map.overlays.filterIsInstance<Polyline>().single()
        a.findViewById<View>(R.id.ivBtnPosition).performClick()
        // Waits for a polyline that is a new object, since my position redraws the route line.
        idleUntil { a.map.overlays.filterIsInstance<Polyline>().singleOrNull()?.let { it !== line } == true }
        faceEast()
        // Facing east subtracts 90 from the angle: 255.9 becomes 165.9.
        assertEquals(165.9f, compass(), 0.5f)

        // The zoom buttons go on from the zoom the user pinched to, one level a tap
        a.map.controller.setZoom(15.0)
        a.findViewById<View>(R.id.ivZoomIn).performClick()
        assertEquals(16.0, a.map.zoomLevelDouble, 0.001)
        a.findViewById<View>(R.id.ivZoomOut).performClick()
        a.findViewById<View>(R.id.ivZoomOut).performClick()
        assertEquals(14.0, a.map.zoomLevelDouble, 0.001)
    }
}
