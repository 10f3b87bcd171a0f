// Stand-in for fused location (com.google.android.gms.location), not served here: how often updates
// are wanted (times in ms).
package com.google.android.gms.location

class LocationRequest {
    var interval = 3_600_000L
    var fastestInterval = 600_000L
    var priority = 102 // balanced power, the real default

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100

        @JvmStatic
        fun create() = LocationRequest()
    }
}
