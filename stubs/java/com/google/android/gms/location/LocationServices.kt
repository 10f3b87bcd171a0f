// Stand-in for fused location (com.google.android.gms.location), not served here: hands out a
// client that answers from Android's LocationManager.
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}
