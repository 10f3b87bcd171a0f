/*
 * Checks which of the GPS and network location providers are enabled and records whether any is.
 * It returns the first last-known fix among them, trying GPS first.
 */
package com.vallaria.ppi.utilities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog

/**
 * Tells whether the device can locate itself (GPS or network provider on) and offers the
 * location settings when it can't.
 */
class GPSTracker(private val context: Context) {

    /**
     * Reflects only the most recent getLocation call and stays false until one has run.
     */
    var canGetLocation = false
        private set

    /**
     * The permission lint is silenced. A caller without a location permission gets a
     * SecurityException from getLastKnownLocation.
     */
    @SuppressLint("MissingPermission")
    fun getLocation(): Location? {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { locationManager.isProviderEnabled(it) }
        canGetLocation = providers.isNotEmpty()
        // The sequence is lazy, so the network provider is asked only when GPS has no last-known
        // fix. The result is null when neither provider has one, even if canGetLocation is true.
        return providers.asSequence().mapNotNull { locationManager.getLastKnownLocation(it) }.firstOrNull()
    }

    /**
     * Its positive button opens the system location settings, and its negative button only closes
     * the dialog.
     */
    fun showSettingsAlert() {
        AlertDialog.Builder(context)
            .setTitle("GPS tidak aktif")
            .setMessage("Aktifkan lokasi untuk menemukan pemancar terdekat.")
            .setPositiveButton("Pengaturan") { _, _ ->
                context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .setNegativeButton("Batal", null)
            .show()
    }
}
