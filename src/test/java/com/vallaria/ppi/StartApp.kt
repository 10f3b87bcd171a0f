package com.vallaria.ppi

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): the host's part only, not a test. Starts the server stand-in, creates the
 * application and its launcher from the manifest, runs the main looper, starts each activity the
 * app asks for, until MainActivity shows the antennas, and writes a PNG of each screen reached to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val screens = File("target/screens").apply { mkdirs() }

    private fun shot(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(screens, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/screens/$name.png")
    }

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // osmdroid stays off the tile servers of the internet
        activity.findViewById<MapView>(R.id.map)?.setUseDataConnection(false)
        return activity
    }

    @Test
    fun start() {
        startHost()
        placeDevice(-6.9175, 107.6191)
        var activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        var step = 1
        shot(activity, "${step++}-${activity.javaClass.simpleName}")
        while (activity.javaClass.simpleName != "MainActivity") {
            var next: Intent? = null
            idleUntil(30000) {
                // the user taps what the screen offers to go on (the first run's start button)
                activity.findViewById<View>(R.id.btnStarted)?.takeIf { it.visibility == View.VISIBLE }?.performClick()
                next = shadowOf(activity).nextStartedActivity
                next != null
            }
            activity = launch(next!!)
        }
        idleUntil(30000) { activity.findViewById<android.widget.TextView>(R.id.tvMuxNameDialog).text.isNotEmpty() }
        shot(activity, "${step}-${activity.javaClass.simpleName}")
    }
}
