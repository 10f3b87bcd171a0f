/*
 * Covers the splash screen's start: the location request, the start button on a first run, the
 * automatic move to the map on later runs, the refusal dialog and the store update dialog. Answers
 * to the request are fed by calling onRequestPermissionsResult and idling the main looper. Time
 * passes by idling that looper for a number of seconds. Started activities are drained from the
 * shadow. The After hook clears AppUpdaterUtils.storeVersion, so in every other test the check
 * takes the installed version as the latest and finds no update.
 */
package com.vallaria.ppi.ui.splash

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.javiersantos.appupdater.AppUpdaterUtils
import com.vallaria.ppi.app
import com.vallaria.ppi.grantAll
import com.vallaria.ppi.internal.Preferences
import com.vallaria.ppi.R
import com.vallaria.ppi.ui.maps.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * Fine and coarse location, in the order the screen must request them.
     */
    private val location = arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)

    @After
    fun noStoreUpdate() {
        // storeVersion lives in a companion object, so without this reset a value set by one test
        // would stay set for the tests after it.
        AppUpdaterUtils.storeVersion = null
    }

    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    private fun pass(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    /**
     * generateSequence stops at the first null, so this returns every recorded start in order and
     * leaves none behind.
     */
    private fun started(activity: Activity) =
        generateSequence { shadowOf(activity).nextStartedActivity }.mapNotNull { it.component?.className }.toList()

    /** The location request as Android receives it: its request code, after checking what it asks for. */
    private fun locationRequest(splash: SplashActivity): Int {
        // Robolectric records a permission request as an activity started for result, whose intent
        // lists the permission names.
        val request = shadowOf(splash).nextStartedActivityForResult
        assertEquals(location.toList(), request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!.toList())
        return request.requestCode
    }

    private fun answer(splash: SplashActivity, request: Int, answer: Int) {
        // Only a grant changes the shadow app's permissions, so later permission checks see the
        // answer; a denial leaves them refused.
        if (answer == PERMISSION_GRANTED) shadowOf(app).grantPermissions(*location)
        // The same answer is given for both permissions.
        splash.onRequestPermissionsResult(request, location, intArrayOf(answer, answer))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstRunAsksForLocationThenTheStartButtonOpensTheMap() {
        val splash = launch()
        answer(splash, locationRequest(splash), PERMISSION_GRANTED)
        val start = splash.findViewById<View>(R.id.btnStarted)
        // The start button stays hidden right after the grant and shows after 2 seconds.
        assertEquals(View.GONE, start.visibility)
        pass(2)
        assertEquals(View.VISIBLE, start.visibility)
        start.performClick()
        // Tapping start stores firstShow as 1, the value the later-run test presets to skip the
        // button.
        assertEquals(1, Preferences(app).getValueInt("firstShow"))
        assertEquals(listOf(MainActivity::class.java.name), started(splash))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun laterRunsMoveOnToTheMapByThemselvesOnce() {
        // Presetting firstShow to 1 makes this run a later one.
        Preferences(app).save("firstShow", 1)
        val splash = launch()
        answer(splash, locationRequest(splash), PERMISSION_GRANTED)
        pass(10)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.btnStarted).visibility)
        // Over 10 seconds the map is started exactly once, and the button never shows.
        assertEquals(listOf(MainActivity::class.java.name), started(splash))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun refusedLocationOffersTheSettingsOrLeaving() {
        val splash = launch()
        val request = locationRequest(splash)
        answer(splash, request, PERMISSION_DENIED)
        pass(10)
        val start = splash.findViewById<View>(R.id.btnStarted)
        assertEquals(View.GONE, start.visibility)
        // A refusal leaves the button hidden and shows an alert with this message.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Izin Lokasi harap di buka", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(splash).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The positive button opens this app's details page in the system settings.
        assertEquals(Uri.parse("package:com.vallaria.ppi"), settings.data)
        pass(2)
        // Two seconds after the settings are opened the start button shows.
        assertEquals(View.VISIBLE, start.visibility)

        // Refusing again with the same request code brings the alert back; its negative button
        // finishes the screen.
        answer(splash, request, PERMISSION_DENIED)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(splash.isFinishing)
    }

    @Test
    fun newerStoreVersionShowsTheUpdateDialogInstead() {
        grantAll()
        // Compared part by part with the installed versionName, 3.2.0 must be newer for the update
        // dialog to appear.
        AppUpdaterUtils.storeVersion = "3.2.0"
        val splash = launch()
        pass(10)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("3.2.0"))
        assertEquals(View.GONE, splash.findViewById<View>(R.id.btnStarted).visibility)
        // Nothing is started while the update dialog is showing.
        assertEquals(emptyList<String>(), started(splash))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val store = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("market://details?id=com.vallaria.ppi"), store.data)
        // The positive button opens the store page for this package, and the splash screen stays
        // open.
        assertFalse(splash.isFinishing)
    }
}
