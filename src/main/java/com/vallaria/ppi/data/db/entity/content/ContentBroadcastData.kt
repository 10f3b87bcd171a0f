/*
 * Broadcast content record parsed by Gson, linking each item to its mux, antenna and service area
 * by id and name.
 */
package com.vallaria.ppi.data.db.entity.content

import com.google.gson.annotations.SerializedName

/**
 * Unannotated properties such as title and rating read JSON keys of the same name.
 */
data class ContentBroadcastData (
    val id: String,
    @SerializedName("mux_id")
    val muxId: String,
    @SerializedName("mux_name")
    val muxName: String,
    @SerializedName("antenna_id")
    val antennaId: String,
    @SerializedName("antenna_name")
    val antennaName: String,
    @SerializedName("area_service_id")
    val areaServiceId: String,
    @SerializedName("area_service_name")
    val areaServiceName: String,
    val title: String,
    val rating: String,
    val content: String,
    val image: String
)
