/*
 * Starts the mux contact screen with name Cakrawala Siar and id 7 in its intent. It checks that
 * tvMuxName shows that name and that a click on ibClose finishes the activity.
 */
package com.vallaria.ppi.ui.contactmux

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.vallaria.ppi.R
import com.vallaria.ppi.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactMuxAcitvityTest {
    @Test
    fun showsTheMuxNameAndCloses() {
        val intent = Intent(app, ContactMuxAcitvity::class.java).putExtra("name", "Cakrawala Siar").putExtra("id", "7")
        val screen = Robolectric.buildActivity(ContactMuxAcitvity::class.java, intent).setup().get()
        assertEquals("Cakrawala Siar", screen.findViewById<TextView>(R.id.tvMuxName).text.toString())
        screen.findViewById<View>(R.id.ibClose).performClick()
        // isFinishing turns true as soon as finish is called, so the check needs no looper idling.
        assertTrue(screen.isFinishing)
    }
}
