/*
 * Holds the parsed antenna-by-content reply: antenna and coverage lists taken from the JSON keys
 * antenna and coverage, plus status.
 */
package com.vallaria.ppi.data.network.response.antenna

import com.vallaria.ppi.data.db.entity.antenna.AntennaData
import com.vallaria.ppi.data.db.entity.coverage.CoverageData
import com.google.gson.annotations.SerializedName

data class AntennaContentResponse (
    @SerializedName("antenna")
    val dataSource : List<AntennaData>,
    @SerializedName("coverage")
    val coverageSource: List<CoverageData>,
    val status : String
)
