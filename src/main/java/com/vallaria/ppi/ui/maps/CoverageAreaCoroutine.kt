/*
 * Lays a coverage image from the server over the osmdroid map for the antenna at minIndex, and
 * records whether the selected location falls inside it. The coverage record comes from
 * mapsViewModel. Its folder and name build the PNG address, and its north, west, south and east
 * bounds place the image as a GroundOverlay. Results are stored on the activity (coverageItem,
 * bitmapOverlay, myGroundOverlay, markerOverlay, coverageAnt), so later code reads them from
 * there. clear=true skips syncing the opacity slider and reloading the mux list.
 */
package com.vallaria.ppi.ui.maps

import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.util.Log
import android.widget.SeekBar
import android.widget.Toast
import com.vallaria.ppi.R
import com.vallaria.ppi.base.Config
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.GroundOverlay

internal suspend fun coverageArea(
    activity: MapsOsmActivity,
    clear: Boolean,
    opacity: Float,
    minIndex: Int
) {
    if (!clear) {
        // The slider scale is ten times the opacity, truncated: opacity 0.55 gives progress 5.
        activity.findViewById<SeekBar>(R.id.barOpacity).progress = (opacity * 10).toInt()
    }
    val coverageItem = activity.mapsViewModel.coverageDetail(activity.recAntennaData[minIndex].coverageId.toInt())?.dataSource
    activity.coverageItem = coverageItem
    // A failed request or a missing coverage record gives no item: there is no image to lay over.
    if (coverageItem == null) {
        Toast.makeText(activity, "Failed to load Overlay Image. Please Try Again!", Toast.LENGTH_LONG).show()
        return
    }

    // The address takes the form Config.url/assets/uploads/antenna/<folderName>/files/<name>.png.
    val imagePath =
        Config.url + "/assets/uploads/antenna" + "/" + activity.coverageItem?.folderName + "/files" + "/" + activity.coverageItem?.name + ".png"

    activity.bitmapOverlay = activity.bitmapFromURL(imagePath)

    val antennaCenter =
        GeoPoint(
            activity.recAntennaData[minIndex].latitude.toDouble(),
            activity.recAntennaData[minIndex].longitude.toDouble()
        )
    activity.mapController?.setCenter(antennaCenter)
    val originMap: MapView = activity.map
    // With the map unrotated and the overlay bearing 0, the image edges line up with north-up
    // screen axes.
    originMap.mapOrientation = 0f
    activity.myGroundOverlay = GroundOverlay()
    // Each !! throws if that bound is missing, which ends the call before anything is added to the
    // map.
    val nw =
        GeoPoint(activity.coverageItem?.north!!.toDouble(), activity.coverageItem?.west!!.toDouble())
    // se takes south and east, the corner opposite nw, so the pair spans the whole image.
    val se =
        GeoPoint(activity.coverageItem?.south!!.toDouble(), activity.coverageItem?.east!!.toDouble())


    activity.myGroundOverlay?.image = activity.bitmapOverlay
    activity.myGroundOverlay?.setPosition(nw, se)
    activity.myGroundOverlay?.setBearing(0f)

    val projection = originMap.projection
    val screenPoint = Point()
    val screenRect = originMap.getScreenRect(Rect())
    projection.toPixels(
        GeoPoint(activity.selectedLocation?.latitude!!, activity.selectedLocation?.longitude!!),
        screenPoint
    )

    // These offsets from the screen rect's top-left corner serve as coordinates into the captured
    // map bitmap.
    val pixelX: Int = screenPoint.x - screenRect.left // x position
    val pixelY: Int = screenPoint.y - screenRect.top // y position

    activity.coverageAnt = activity.myGroundOverlay?.bounds?.contains(
        GeoPoint(
            activity.selectedLocation?.latitude!!,
            activity.selectedLocation?.longitude!!
        )
    )!!

    Log.d("pixelXY", activity.coverageAnt.toString())

    activity.myGroundOverlay?.transparency = opacity
    activity.markerOverlay = activity.myGroundOverlay
    activity.map.overlayManager.add(activity.markerOverlay)

    val mapBitmap = activity.loadBitmapFromView(originMap) // Capture the MapView as a bitmap
    try {
        // Colour of the map under the selected location
        val pixel = mapBitmap?.getPixel(pixelX, pixelY)!!
        // For example, red 255, green 128 and blue 0 format as #ff8000.
        val pixelColor = "#%02x%02x%02x".format(
            Color.red(pixel),
            Color.green(pixel),
            Color.blue(pixel)
        )
        Log.d("pixelXY", pixelColor)
    } catch (e: Exception) {
        Log.e("pixelXY", e.message.toString())
    }
    if (!clear) {
        // The area service id comes from recAntennaDataSelected, not from the entry at minIndex.
        activity.getMuxList(activity.recAntennaDataSelected?.areaServiceId!!.toInt())
    }
}
