/*
 * Checks MapsManager's parsing of "lat,lng" text and its distance and bearing, using an Activity
 * that is built but never started. Parsing accepts spaces around both numbers, and rejects names,
 * a third part, a latitude past 90 and a longitude past 180.
 */
package com.vallaria.ppi.utilities

import android.app.Activity
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapsManagerTest {
    private val manager = MapsManager(Robolectric.buildActivity(Activity::class.java).get())

    @Test
    fun coordinateParsing() {
        assertEquals(LatLng(-6.9175, 107.6191), manager.parsePlace("-6.9175,107.6191"))
        assertEquals(LatLng(-6.9, 107.6), manager.parsePlace(" -6.9 , 107.6 "))
        assertNull(manager.parsePlace("Kota Bandung"))
        assertNull(manager.parsePlace("-6.9,107.6,3"))
        assertNull(manager.parsePlace("95,107.6"))
        assertNull(manager.parsePlace("-6.9,181"))
    }

    @Test
    fun distanceInKilometresAndBearingInDegrees() {
        val jakarta = LatLng(-6.2, 106.8)
        // One degree of latitude due south is about 111.3 km, allowed within 1 km.
        assertEquals(111.3, manager.calculateDistance(jakarta, LatLng(-7.2, 106.8)), 1.0)
        // Due south may come back as 180 or -180, so only its size is checked; east is 90, west
        // -90 and north 0, so bearings are signed degrees.
        assertEquals(180f, Math.abs(manager.calculateAngle(jakarta, LatLng(-7.2, 106.8))), 0.5f)
        assertEquals(90f, manager.calculateAngle(jakarta, LatLng(-6.2, 107.8)), 0.5f)
        assertEquals(-90f, manager.calculateAngle(jakarta, LatLng(-6.2, 105.8)), 0.5f)
        assertEquals(0f, manager.calculateAngle(jakarta, LatLng(-5.2, 106.8)), 0.5f)
    }
}
