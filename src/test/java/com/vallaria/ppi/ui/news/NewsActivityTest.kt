/*
 * Drives the news list screen under Robolectric, checking paging, the filter panel and opening a
 * news detail. Each test starts the host, points Config.url at a fresh RequestLog and waits for
 * the first get_news request and the end of loading. The helpers then read the titles back from
 * the activity's groupAdapter and the query strings logged for get_news. Assertions compare both
 * against the expected titles in all and against exact query strings.
 */
package com.vallaria.ppi.ui.news

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallaria.ppi.R
import com.vallaria.ppi.RequestLog
import com.vallaria.ppi.scrollToEnd
import com.vallaria.ppi.base.Config
import com.vallaria.ppi.idleUntil
import com.vallaria.ppi.startHost
import com.vallaria.ppi.ui.news.detail.NewsDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsActivityTest {
    /**
     * The titles the screen should show in server order with no filter: 17 of them, so pages of 10
     * give 10 and then 7.
     */
    private val all = listOf(
        "Peralihan ke Siaran Digital di Jakarta Rampung", "Jadwal Pemeliharaan Pemancar Joglo", "Mengenal Standar DVB-T2",
        "Sosialisasi TV Digital di Kota Bandung", "Cakupan Siaran Digital Surabaya Diperluas", "Cara Memasang Antena UHF yang Benar",
        "Pembagian Set Top Box Gratis Tahap Kedua", "Pameran Perangkat Siaran di Surabaya", "Tips Memilih Set Top Box Bersertifikat",
        "Multipleksing: Satu Kanal untuk Banyak Program", "Perubahan Frekuensi Mux di Bandung Raya", "Pelatihan Teknisi Antena di Gresik",
        "Apa Itu Pemindaian Ulang Kanal?", "Kualitas Gambar HD di Siaran Digital", "Layanan Pengaduan Gangguan Siaran",
        "Kunjungan ke Pemancar Bukit Tunggul", "Sinyal Lemah? Periksa Arah Antena Anda")
    private lateinit var log: RequestLog
    private lateinit var news: NewsActivity
    private val list get() = news.findViewById<RecyclerView>(R.id.rvNews)

    private fun titles() = (0 until news.groupAdapter.itemCount).map { (news.groupAdapter.getItem(it) as NewsItem).newsData.title }
    private fun sent() = log.sent("get_news")
    /**
     * True only when exactly the given number of get_news requests are logged and the loading
     * group is hidden, so waiting on it rules out both a page still in flight and an extra
     * request.
     */
    private fun loaded(requests: Int) = sent().size == requests && news.findViewById<View>(R.id.groupLoading).visibility == View.GONE

    @Before
    fun open() {
        startHost()
        log = RequestLog()
        // Config.url is set before the activity is built so that its very first request already
        // reaches the log.
        Config.url = log.url
        news = Robolectric.buildActivity(NewsActivity::class.java).setup().get()
        // setup() brings the activity to resumed, which makes the first page request; every test
        // assumes that exactly one request has been logged when it begins.
        idleUntil { loaded(1) }
    }

    @After
    fun close() = log.stop()

    @Test
    fun firstPageThenMoreAtTheEndUntilNoneAreLeft() {
        // Only the first page of 10 is shown before any scrolling.
        assertEquals(all.take(10), titles())
        list.scrollToEnd()
        // Reaching the end asks for the second page at offset 10, which brings the remaining 7
        // titles for 17 in all.
        idleUntil { loaded(2) }
        assertEquals(all, titles())
        idleUntil { !list.isLayoutRequested }
        // Once layout settles, the last visible position is 16, the last item, so the end of the
        // list is on screen again.
        assertEquals(all.size - 1, (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
        list.smoothScrollToPosition(0)
        list.scrollToEnd()
        // A third request, at offset 20, is still made after the list is complete.
        idleUntil { loaded(3) }
        // Returning to the top and scrolling to the end again must send no fourth request once a
        // page has come back empty; the next assertion allows exactly three.
        list.smoothScrollToPosition(0)
        list.scrollToEnd()
        // The first page sends an empty offset, then 10 and 20; order_by and search stay empty and
        // order stays asc when no filter is set.
        assertEquals(listOf("", "10", "20").map { "limit=10&offset=$it&order_by=&search=&order=asc" }, sent())
        assertEquals(all, titles())
    }

    @Test
    fun filterPanelSortsAndSearches() {
        shadowOf(news).clickMenuItem(R.id.iFilter)
        val panel = news.findViewById<View>(R.id.llFilterNews)
        assertEquals(View.VISIBLE, panel.visibility)
        val orders = news.findViewById<RadioGroup>(R.id.rgFilter)
        (0 until orders.childCount).map { orders.getChildAt(it) as TextView }.first { it.text == "Title" }.performClick()
        // The sort toggle switches order from asc to desc, as the query below shows.
        news.findViewById<View>(R.id.ivSort).performClick()
        news.findViewById<EditText>(R.id.et_search).setText("siaran")
        news.findViewById<View>(R.id.btnFilter).performClick()
        assertEquals(View.GONE, panel.visibility)
        idleUntil { loaded(2) }
        // A filtered request sends empty limit and offset, so the whole match comes in one
        // response; index 1 is the request after the first page.
        assertEquals("limit=&offset=&order_by=title&search=siaran&order=desc", sent()[1])
        // The five titles that contain "siaran" in any case, in descending title order: Peralihan,
        // Pameran, Layanan, Kualitas, Cakupan.
        assertEquals(listOf("Peralihan ke Siaran Digital di Jakarta Rampung", "Pameran Perangkat Siaran di Surabaya",
            "Layanan Pengaduan Gangguan Siaran", "Kualitas Gambar HD di Siaran Digital", "Cakupan Siaran Digital Surabaya Diperluas"), titles())
    }

    @Test
    fun tappedNewsOpensItsDetail() {
        idleUntil { list.findViewHolderForAdapterPosition(2) != null }
        // Position 2 holds the third title, "Mengenal Standar DVB-T2", which the detail screen
        // must show.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val opened = shadowOf(news).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, opened.component!!.className)
        // Robolectric only records the start, so the recorded intent is replayed to build the
        // detail screen.
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, Intent(opened)).setup().get()
        fun text(id: Int) = detail.findViewById<TextView>(id).text.toString()
        // The detail fills in after its own load, so the test waits for the title before reading
        // category and date.
        idleUntil { text(R.id.tvTitle) == "Mengenal Standar DVB-T2" }
        assertEquals("Teknologi", text(R.id.tvCategory))
        assertEquals("20 Jan 2024", text(R.id.tvDate))
    }
}
