/*
 * Holds one broadcast's details as Gson builds them from JSON, where SerializedName maps each
 * snake_case key onto its camelCase property.
 */
package com.vallaria.ppi.data.db.entity.content

import com.google.gson.annotations.SerializedName

data class ContentBroadcastDetailData (
    val id: Double,
    @SerializedName("mux_id") val muxId: Double,
    @SerializedName("mux_name") val muxName: String,
    @SerializedName("antenna_id") val antennaId: String,
    @SerializedName("antenna_name") val antennaName: String,
    @SerializedName("area_service_id") val areaServiceId: String,
    @SerializedName("area_service_name") val areaServiceName: String? = null,
    val title: String? = null,
    val rating: String? = null,
    val content: String? = null,
    val image: String? = null,
    val schedules: List<ContentScheduleData>,
)
