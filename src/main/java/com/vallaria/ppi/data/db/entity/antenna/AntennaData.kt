package com.vallaria.ppi.data.db.entity.antenna

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

/**
 * One transmitter of get_antenna. Coordinates and ids arrive as strings; coordinate is derived
 * from them, so Gson leaves it alone.
 */
data class AntennaData(
    val id: String,
    val name: String,
    val latitude: String,
    val longitude: String,
    val service: String,
    @SerializedName("coverage_id")
    val coverageId: String,
    @SerializedName("area_service_id")
    val areaServiceId: String,
    @SerializedName("area_service")
    val areaService: String,
    val channel: String
) {
    val coordinate: LatLng
        get() = LatLng(latitude.toDouble(), longitude.toDouble())
}
