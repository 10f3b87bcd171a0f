// Stand-in for fused location (com.google.android.gms.location), not served here: the last known
// location and location updates come from Android's LocationManager (which a Robolectric test sets).
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient(context: Context) {
    private val context = context.applicationContext ?: context
    private val listeners = HashMap<LocationCallback, LocationListener>()

    private val manager: LocationManager
        get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** The first last-known fix of the gps, network, fused and passive providers; null if none has one. */
    val lastLocation: Task<Location>
        get() = try {
            val providers = listOf(
                LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.FUSED_PROVIDER, LocationManager.PASSIVE_PROVIDER
            )
            Tasks.forResult(providers.asSequence().mapNotNull(::lastKnown).firstOrNull())
        } catch (e: SecurityException) {
            Tasks.forException(e)
        }

    private fun lastKnown(provider: String): Location? = try {
        manager.getLastKnownLocation(provider)
    } catch (e: IllegalArgumentException) {
        null // no such provider
    }

    /** Delivers each gps fix to callback on looper (the main one if null); a second request for the same callback replaces the first. */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        removeLocationUpdates(callback)
        val listener = LocationListener { callback.onLocationResult(LocationResult.create(listOf(it))) }
        return try {
            manager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, request.interval, 0f, listener, looper ?: Looper.getMainLooper()
            )
            listeners[callback] = listener
            Tasks.forResult(null)
        } catch (e: SecurityException) {
            Tasks.forException(e)
        } catch (e: IllegalArgumentException) {
            Tasks.forException(e)
        }
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.let { manager.removeUpdates(it) }
        return Tasks.forResult(null)
    }
}
