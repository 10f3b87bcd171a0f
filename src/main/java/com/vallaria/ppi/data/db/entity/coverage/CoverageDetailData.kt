/*
 * Carries every CoverageData field plus distance and distance_per_pixel; Gson maps snake_case keys
 * through @SerializedName and the others by field name.
 */
package com.vallaria.ppi.data.db.entity.coverage

import com.google.gson.annotations.SerializedName

/**
 * As a separate class rather than a subtype, it can't be passed where a CoverageData is expected.
 */
data class CoverageDetailData(
    @SerializedName("antenna_id")
    val antennaId: String,
    val coverage: String,
    val east: String,
    @SerializedName("folder_name")
    val folderName: String,
    val height: Double,
    val icon: String,
    val lat: String,                // Latitude
    val lng: String,                // Longitude
    @SerializedName("look_at")
    val lookAt: String,
    val name: String,
    val north: String,
    val south: String,
    val west: String,
    val width: Double,
    val distance: Double,
    @SerializedName("distance_per_pixel")
    val distancePerPixel: Double
)
