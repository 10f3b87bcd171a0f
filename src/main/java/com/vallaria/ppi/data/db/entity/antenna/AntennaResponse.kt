/*
 * Wraps a reply whose "antenna" and "coverage" JSON arrays Gson maps into dataSource and
 * coverageSource, beside a status string.
 */
package com.vallaria.ppi.data.db.entity.antenna

import com.vallaria.ppi.data.db.entity.coverage.CoverageData
import com.google.gson.annotations.SerializedName

data class AntennaResponse(
    @SerializedName("antenna")
    val dataSource: List<AntennaData>,
    @SerializedName("coverage")
    val coverageSource: List<CoverageData>,
    val status: String
)
