// Stand-in for Google Maps (com.google.android.gms.maps), not served here: a closed shape (PolygonOptions
// describes it, GoogleMap.addPolygon makes it), and the dash pattern of its outline.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class PolygonOptions {
    internal val points = ArrayList<LatLng>()
    internal var strokeWidth = 10f
    internal var strokeColor = 0xff000000.toInt()
    internal var strokePattern: List<PatternItem>? = null

    fun addAll(points: Iterable<LatLng>): PolygonOptions = apply { this.points.addAll(points) }
    fun strokeWidth(width: Float): PolygonOptions = apply { strokeWidth = width }
    fun strokeColor(color: Int): PolygonOptions = apply { strokeColor = color }
    fun strokePattern(pattern: List<PatternItem>?): PolygonOptions = apply { strokePattern = pattern }
}

class Polygon internal constructor(private val map: GoogleMap, options: PolygonOptions) {
    val points: List<LatLng> = options.points.toList()
    val strokeWidth: Float = options.strokeWidth
    val strokeColor: Int = options.strokeColor
    val strokePattern: List<PatternItem>? = options.strokePattern

    fun remove() = map.removeShape(this)
}

open class PatternItem internal constructor()

/** A dash of `length` pixels. */
class Dash(@JvmField val length: Float) : PatternItem()

/** A gap of `length` pixels. */
class Gap(@JvmField val length: Float) : PatternItem()
