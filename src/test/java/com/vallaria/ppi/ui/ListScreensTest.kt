/*
 * Opens the FAQ, guide and information screens under Robolectric, with the host from startHost
 * running before each test, and checks the titles their lists show. Each test passes its screen
 * class to titles. That helper builds the activity, waits through idleUntil until the loading
 * group is gone, and only then reads the title view of every row, so the comparison is made after
 * the answer has been bound to the list.
 */
package com.vallaria.ppi.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vallaria.ppi.R
import com.vallaria.ppi.idleUntil
import com.vallaria.ppi.rows
import com.vallaria.ppi.startHost
import com.vallaria.ppi.ui.faq.FaqActivity
import com.vallaria.ppi.ui.guide.GuideActivity
import com.vallaria.ppi.ui.information.InformationActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListScreensTest {
    @Before
    fun host() {
        startHost()
    }

    /** The titles the screen lists once its answer is in. */
    private fun titles(screen: Class<out Activity>): List<String> {
        val activity = Robolectric.buildActivity(screen).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvList)
        // Rows read while the loading group is still visible could belong to an unfilled list, so
        // titles are taken only once it is GONE.
        idleUntil { activity.findViewById<View>(R.id.groupLoading).visibility == View.GONE }
        return list.rows().map { it.findViewById<TextView>(R.id.textView_title).text.toString() }
    }

    @Test
    fun faqListsTheQuestions() = assertEquals(listOf("Apa itu TV digital?", "Apakah saya perlu membeli TV baru?",
        "Bagaimana cara mengetahui sinyal di lokasi saya?", "Mengapa siaran tidak muncul setelah pemindaian?"), titles(FaqActivity::class.java))

    @Test
    fun guideListsTheGuidance() = assertEquals(listOf("Memasang Set Top Box", "Mengarahkan Antena", "Memindai Kanal",
        "Melihat Cakupan Pemancar di Peta"), titles(GuideActivity::class.java))

    @Test
    fun informationListsTheInformation() = assertEquals(listOf("Tentang Aplikasi", "Jadwal Migrasi Siaran Digital", "Kebijakan Privasi"),
        titles(InformationActivity::class.java))
}
