/*
 * Checks the error dialog that the map screen shows when its first request fails, for three
 * causes: a closed port, an answer other than 200 and no network. Each test picks the cause
 * through Config.url or the connectivity state, then calls failedScreen, which builds
 * MainActivity, waits for a showing dialog and returns it. The tests then check the message and
 * what the retry or exit button does.
 */
package com.vallaria.ppi.utilities

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.widget.TextView
import com.vallaria.ppi.R
import com.vallaria.ppi.TestServer
import com.vallaria.ppi.app
import com.vallaria.ppi.base.Config
import com.vallaria.ppi.idleUntil
import com.vallaria.ppi.startHost
import com.vallaria.ppi.ui.maps.MainActivity
import com.vallaria.ppi.ui.maps.MapsOsmActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ErrorHandleTest {
    private lateinit var screen: MainActivity

    @Before
    fun host() {
        startHost()
    }

    /** Opens the map screen, whose antenna request fails, and returns the error dialog. */
    private fun failedScreen(): Dialog {
        screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    /**
     * The error text is read from the view R.id.content in the dialog.
     */
    private fun Dialog.message() = findViewById<TextView>(R.id.content).text.toString()

    @Test
    fun serverDownShowsTheErrorAndRetryOpensTheOsmMapAfterTwoSeconds() {
        // Binding port 0 takes a free port, and use closes it again, so a connection there is
        // refused.
        val closed = ServerSocket(0).use { it.localPort }
        Config.url = "http://localhost:$closed"
        val dialog = failedScreen()
        // The message is passed as the assertion text so that a failure shows what was displayed.
        assertTrue(dialog.message(), dialog.message().startsWith("Failed to connect to localhost"))
        dialog.findViewById<TextView>(R.id.btnRetry).performClick()
        assertFalse(dialog.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(screen).nextStartedActivity)
        // Retry closes the dialog and starts MapsOsmActivity two seconds later: nothing has
        // started at 1.9 s, and it has by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(MapsOsmActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun otherThan200ShowsTheTimeOutTextAndExitEndsTheApp() {
        // The test server answers the path /nothing with a status other than 200, and the dialog
        // shows the time-out text for it.
        Config.url = TestServer.url + "/nothing"
        val dialog = failedScreen()
        assertEquals("Waktu permintaan habis, coba lagi", dialog.message())
        val previous = System.getSecurityManager()
        var exited = false
        // Exit ends the process; this manager lets every other check pass, records the exit and
        // throws instead, so the test process keeps running.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkExit(status: Int) {
                exited = true
                throw SecurityException("exit $status")
            }
        })
        try {
            dialog.findViewById<TextView>(R.id.btnExit).performClick()
        } catch (e: SecurityException) {
        } finally {
            // The previous manager is restored even if the click throws something else.
            System.setSecurityManager(previous)
        }
        assertTrue(exited)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun offlineShowsNoInternet() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With the active network marked disconnected, the dialog shows the no-internet text.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        assertEquals("Tidak ada koneksi internet", failedScreen().message())
    }
}
