// Stand-in for Google Maps (com.google.android.gms.maps), not served here: a map that draws nothing
// but records what the app adds and sets (markers, overlays, lines, shapes, listeners, style, camera)
// so that the results can be read. click, longClick and clickInfoWindow stand for the user's touch.
package com.google.android.gms.maps

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

class GoogleMap internal constructor(private val fragment: SupportMapFragment) {

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnMapLongClickListener {
        fun onMapLongClick(latLng: LatLng)
    }

    fun interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker)
    }

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker): View?
        fun getInfoContents(marker: Marker): View?
    }

    // Everything on the map, in the order it was added.
    private val shapes = ArrayList<Any>()
    private var shownMarker: Marker? = null
    private var adapter: InfoWindowAdapter? = null
    private var markerClickListener: OnMarkerClickListener? = null
    private var longClickListener: OnMapLongClickListener? = null
    private var infoWindowClickListener: OnInfoWindowClickListener? = null
    private var style: MapStyleOptions? = null
    private var targetBounds: LatLngBounds? = null

    // The whole-world view the map opens on.
    private var camera = CameraPosition(LatLng(0.0, 0.0), MIN_ZOOM)

    val uiSettings = UiSettings()

    val markers: List<Marker> get() = shapes.filterIsInstance<Marker>()
    val groundOverlays: List<GroundOverlay> get() = shapes.filterIsInstance<GroundOverlay>()
    val polylines: List<Polyline> get() = shapes.filterIsInstance<Polyline>()
    val polygons: List<Polygon> get() = shapes.filterIsInstance<Polygon>()
    val infoWindowAdapter: InfoWindowAdapter? get() = adapter
    val mapStyle: MapStyleOptions? get() = style
    val cameraTargetBounds: LatLngBounds? get() = targetBounds

    val cameraPosition: CameraPosition get() = camera

    /** A snapshot of the current camera over the map view's size. */
    val projection: Projection
        get() {
            val view = fragment.view
            val width = view?.width?.takeIf { it > 0 } ?: 1080
            val height = view?.height?.takeIf { it > 0 } ?: 1920
            val density = fragment.context?.resources?.displayMetrics?.density ?: 1f
            return Projection(camera, width, height, density)
        }

    /** Like the real map, turning it on needs a location permission (else SecurityException). */
    var isMyLocationEnabled = false
        set(value) {
            if (value) {
                val context = fragment.requireContext()
                if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) throw SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION")
            }
            field = value
        }

    fun setMapStyle(style: MapStyleOptions?): Boolean {
        this.style = style
        return true
    }

    fun setLatLngBoundsForCameraTarget(bounds: LatLngBounds?) {
        targetBounds = bounds
        camera = fit(camera)
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setOnMapLongClickListener(listener: OnMapLongClickListener?) {
        longClickListener = listener
    }

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        infoWindowClickListener = listener
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        this.adapter = adapter
    }

    fun addMarker(options: MarkerOptions): Marker = Marker(this, options).also { shapes.add(it) }

    fun addGroundOverlay(options: GroundOverlayOptions): GroundOverlay = GroundOverlay(this, options).also { shapes.add(it) }

    fun addPolyline(options: PolylineOptions): Polyline = Polyline(this, options).also { shapes.add(it) }

    fun addPolygon(options: PolygonOptions): Polygon = Polygon(this, options).also { shapes.add(it) }

    /** Moves the camera at once. */
    fun moveCamera(update: CameraUpdate) {
        camera = fit(update.move(camera))
    }

    /** Moves the camera at once; there is no animation to wait for. */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    /** Removes every marker, overlay, line and shape. */
    fun clear() {
        shownMarker?.hideInfoWindow()
        shownMarker = null
        shapes.clear()
    }

    /** The user taps the marker: the listener first; unless it consumes the tap, the camera centres on the marker and its info window opens. */
    fun click(marker: Marker) {
        check(marker in shapes) { "marker is not on the map" }
        if (markerClickListener?.onMarkerClick(marker) == true) return
        camera = fit(CameraPosition(marker.position, camera.zoom))
        marker.showInfoWindow()
    }

    /** The user presses the map at latLng for a while. */
    fun longClick(latLng: LatLng) {
        longClickListener?.onMapLongClick(latLng)
    }

    /** The user taps the marker's open info window. */
    fun clickInfoWindow(marker: Marker) {
        check(marker.isInfoWindowShown) { "the marker's info window is not shown" }
        infoWindowClickListener?.onInfoWindowClick(marker)
    }

    /** The info-window view for marker, hiding the one shown before; null when there is nothing to show. */
    internal fun showInfoWindow(marker: Marker): View? {
        if (marker !in shapes) return null
        val view = adapter?.let { it.getInfoWindow(marker) ?: it.getInfoContents(marker) }
            ?: marker.title?.let { defaultInfoWindow(marker, it) }
            ?: return null
        if (shownMarker !== marker) shownMarker?.hideInfoWindow()
        shownMarker = marker
        return view
    }

    // Without an adapter the real map shows the title and snippet.
    private fun defaultInfoWindow(marker: Marker, title: String): View =
        TextView(fragment.requireContext()).apply {
            text = if (marker.snippet == null) title else "$title\n${marker.snippet}"
        }

    internal fun removeShape(shape: Any) {
        if (shape === shownMarker) shownMarker = null
        shapes.remove(shape)
    }

    // Keeps the zoom in the map's range and the target inside the camera bounds.
    private fun fit(position: CameraPosition): CameraPosition {
        var target = position.target
        targetBounds?.let { b ->
            val sw = b.southwest
            val ne = b.northeast
            // (A box across the 180th meridian leaves the longitude as it is.)
            val lng = if (sw.longitude <= ne.longitude) target.longitude.coerceIn(sw.longitude, ne.longitude) else target.longitude
            target = LatLng(target.latitude.coerceIn(sw.latitude, ne.latitude), lng)
        }
        return CameraPosition(target, position.zoom.coerceIn(MIN_ZOOM, MAX_ZOOM))
    }

    private companion object {
        const val MIN_ZOOM = 2f
        const val MAX_ZOOM = 21f
    }
}
