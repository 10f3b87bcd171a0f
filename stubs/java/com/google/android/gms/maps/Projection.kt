// Stand-in for Google Maps (com.google.android.gms.maps), not served here: Web-Mercator between map
// points and screen pixels for one camera position and view size (the world is 256 dp wide at zoom 0).
package com.google.android.gms.maps

import android.graphics.Point
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin

class Projection internal constructor(
    private val camera: CameraPosition,
    private val width: Int,
    private val height: Int,
    density: Float
) {
    private val worldSize = 256.0 * density * 2.0.pow(camera.zoom.toDouble())

    fun toScreenLocation(location: LatLng): Point = Point(
        (width / 2.0 + worldX(location) - worldX(camera.target)).roundToInt(),
        (height / 2.0 + worldY(location) - worldY(camera.target)).roundToInt()
    )

    private fun worldX(p: LatLng) = (p.longitude + 180.0) / 360.0 * worldSize

    private fun worldY(p: LatLng): Double {
        val s = sin(Math.toRadians(p.latitude)).coerceIn(-0.9999, 0.9999)
        return (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * worldSize
    }
}
