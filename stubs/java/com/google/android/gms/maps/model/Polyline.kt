// Stand-in for Google Maps (com.google.android.gms.maps), not served here: a line through points
// (PolylineOptions describes it, GoogleMap.addPolyline makes it).
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class PolylineOptions {
    internal val points = ArrayList<LatLng>()
    internal var width = 10f
    internal var color = 0xff000000.toInt()
    internal var startCap: Cap? = null
    internal var endCap: Cap? = null
    internal var jointType = 0

    fun add(vararg points: LatLng): PolylineOptions = apply { this.points.addAll(points) }
    fun startCap(cap: Cap): PolylineOptions = apply { startCap = cap }
    fun endCap(cap: Cap): PolylineOptions = apply { endCap = cap }
    fun width(width: Float): PolylineOptions = apply { this.width = width }
    fun jointType(jointType: Int): PolylineOptions = apply { this.jointType = jointType }
    fun color(color: Int): PolylineOptions = apply { this.color = color }
}

class Polyline internal constructor(private val map: GoogleMap, options: PolylineOptions) {
    val points: List<LatLng> = options.points.toList()
    val width: Float = options.width
    val color: Int = options.color

    fun remove() = map.removeShape(this)
}

/** The line's end shapes. */
open class Cap internal constructor()

class SquareCap : Cap()

/** How line segments meet. */
object JointType {
    const val ROUND = 2
}
