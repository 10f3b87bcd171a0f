/*
 * Gson fills this record from JSON; antenna_id, folder_name and look_at map through
 * @SerializedName, and the rest by matching field name.
 */
package com.vallaria.ppi.data.db.entity.coverage

import com.google.gson.annotations.SerializedName

/**
 * lat, lng and the four compass fields stay strings, so any numeric use must parse them first.
 */
data class CoverageData(
    @SerializedName("antenna_id")
    val antennaId: String,
    val coverage: String,
    val east: String,
    @SerializedName("folder_name")
    val folderName: String,
    val height: Double,
    val icon: String,
    val lat: String,             // Latitude
    val lng: String,             // Longitude
    @SerializedName("look_at")
    val lookAt: String,
    val name: String,
    val north: String,
    val south: String,
    val west: String,
    val width: Double
)
