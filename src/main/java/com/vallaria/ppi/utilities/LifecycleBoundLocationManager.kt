/*
 * Ties fused location updates to a lifecycle. Registering as an observer in init makes ON_RESUME
 * request high-accuracy updates and ON_PAUSE remove them. locationCallback therefore receives
 * fixes only between a resume and the next pause.
 */
package com.vallaria.ppi.utilities

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest

/**
 * Feeds locationCallback with location updates while owner is resumed.
 */
class LifecycleBoundLocationManager(
    lifecycleOwner: LifecycleOwner,
    private val fusedLocationProviderClient: FusedLocationProviderClient,
    private val locationCallback: LocationCallback
) : LifecycleObserver {

    /**
     * Both intervals are 5000 ms, so updates come about every 5 seconds and never faster, even
     * when other requests on the device ask for more.
     */
    private val locationRequest = LocationRequest.create().apply {
        interval = 5000
        fastestInterval = 5000
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    // Declared after locationRequest: a resumed owner starts the updates at once.
    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun startLocationUpdates() {
        // Callbacks run on the main looper, so locationCallback may touch views. Without a
        // location permission this call throws SecurityException.
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun removeLocationUpdates() {
        // Passing the same callback object undoes the request made at resume, and each later
        // resume adds it again.
        fusedLocationProviderClient.removeLocationUpdates(locationCallback)
    }
}
