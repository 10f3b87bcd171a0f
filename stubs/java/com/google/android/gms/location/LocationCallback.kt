// Stand-in for fused location (com.google.android.gms.location), not served here: receives location
// updates.
package com.google.android.gms.location

open class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}
}
