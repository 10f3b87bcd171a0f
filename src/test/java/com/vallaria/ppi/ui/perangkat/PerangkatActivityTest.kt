/*
 * Drives the device list screen in the same way as the news list: a fresh RequestLog behind
 * Config.url, one get_perangkat request before each test, and helpers that read names from the
 * list's GroupAdapter and the logged queries. One test walks every page, then sorts and searches
 * over the whole list, then makes the request fail. The other test taps a row and reads the dialog
 * that opens.
 */
package com.vallaria.ppi.ui.perangkat

import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vallaria.ppi.R
import com.vallaria.ppi.RequestLog
import com.vallaria.ppi.scrollToEnd
import com.vallaria.ppi.base.Config
import com.vallaria.ppi.idleUntil
import com.vallaria.ppi.startHost
import com.xwray.groupie.GroupAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PerangkatActivityTest {
    private lateinit var log: RequestLog
    private lateinit var devices: PerangkatActivity
    private val list get() = devices.findViewById<RecyclerView>(R.id.rvNews)
    /**
     * The adapter is read back from the RecyclerView rvNews, the same view id the news screen
     * uses.
     */
    private val adapter get() = list.adapter as GroupAdapter<*>

    private fun names() = (0 until adapter.itemCount).map { (adapter.getItem(it) as PerangkatItem).perangkatData.name }
    private fun sent() = log.sent("get_perangkat")
    private fun loaded(requests: Int) = sent().size == requests && devices.findViewById<View>(R.id.groupLoading).visibility == View.GONE

    @Before
    fun open() {
        startHost()
        log = RequestLog()
        Config.url = log.url
        devices = Robolectric.buildActivity(PerangkatActivity::class.java).setup().get()
        idleUntil { loaded(1) }
    }

    @After
    fun close() = log.stop()

    @Test
    fun pagesThenSortAndSearchOverTheWholeList() {
        // The first page holds the devices with ids 1 to 10, in that order.
        assertEquals((1..10).toList(), (0 until adapter.itemCount).map { (adapter.getItem(it) as PerangkatItem).perangkatData.id.toInt() })
        list.scrollToEnd()
        idleUntil { loaded(2) }
        list.scrollToEnd()
        idleUntil { loaded(3) }
        // A third scroll after the empty page at offset 20 must send nothing, since exactly three
        // queries are expected.
        list.scrollToEnd()
        assertEquals(listOf("", "10", "20").map { "limit=10&offset=$it&order_by=&search=&order=asc" }, sent())
        val all = names()
        // All 17 loaded names are distinct, so the filtered list below can be rebuilt from them
        // without doubt.
        assertEquals(17, all.toSet().size)

        shadowOf(devices).clickMenuItem(R.id.iFilter)
        val orders = devices.findViewById<RadioGroup>(R.id.rgFilter)
        (0 until orders.childCount).map { orders.getChildAt(it) as TextView }.first { it.text == "Name" }.performClick()
        devices.findViewById<View>(R.id.ivSort).performClick()
        devices.findViewById<EditText>(R.id.et_search).setText("n")
        devices.findViewById<View>(R.id.btnFilter).performClick()
        idleUntil { loaded(4) }
        // The fourth request carries empty limit and offset, order_by name, search n and order
        // desc.
        assertEquals("limit=&offset=&order_by=name&search=n&order=desc", sent()[3])
        // The expected list keeps the names containing "n" in any case, sorts them ignoring case
        // and reverses that, so the screen must show the server's order unchanged.
        assertEquals(all.filter { "n" in it.lowercase() }.sortedWith(String.CASE_INSENSITIVE_ORDER).reversed(), names())

        // Once the log is stopped, the next request fails.
        log.stop()
        devices.findViewById<View>(R.id.btnFilter).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // After the failure an error dialog is showing and the loading group is hidden.
        assertEquals(View.GONE, devices.findViewById<View>(R.id.groupLoading).visibility)
    }

    @Test
    fun tappedDeviceShowsItsDetail() {
        idleUntil { list.findViewHolderForAdapterPosition(2) != null }
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        fun text(id: Int) = dialog.findViewById<TextView>(id).text.toString()
        // The third row's name, brand and category appear in the dialog's fields.
        assertEquals(listOf("Garda Mini HD", "Garda", "Set Top Box"), listOf(text(R.id.tvName), text(R.id.tvMerk), text(R.id.tvCat)))
    }
}
