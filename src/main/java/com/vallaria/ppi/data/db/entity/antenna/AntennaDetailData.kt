/*
 * Holds one antenna's full detail record as Gson builds it from JSON; SerializedName annotations
 * bind snake_case keys such as "antenna_type" or "fase" to the property names, while unannotated
 * properties match their JSON key exactly.
 */
package com.vallaria.ppi.data.db.entity.antenna

import com.google.gson.annotations.SerializedName

/**
 * Position is carried both as one coordinate string and as separate latitude and longitude
 * doubles; id, height, population and power are Float, whereas altitude, erp and frequency stay
 * strings.
 */
data class AntennaDetailData(
    val altitude: String,
    @SerializedName("antenna_type")
    val antennaType: String,
    val channel: String,
    val coordinate: String,
    val description: String,
    @SerializedName("area_service_id")
    val areaServiceId: String,
    @SerializedName("area_service")
    val areaService: String,
    @SerializedName("device_config")
    val deviceConfig: String,
    val erp: String,
    @SerializedName("fase")
    val phase: String,
    val frequency: String,
    val height: Float,
    val id: Float,
    val latitude: Double,
    val longitude: Double,
    val mux: String,
    val name: String,
    val population: Float,
    val power: Float,
    val service: String,
    val modulasi: String,
    @SerializedName("fec_code_rate")
    val fecCodeRate: String,
    @SerializedName("fft_size")
    val fftSize: String,
    @SerializedName("guard_internal")
    val guardInternal: String,
    @SerializedName("pilot_pattern")
    val pilotPattern: String,
    @SerializedName("date_modified")
    val dateModified: String
)
