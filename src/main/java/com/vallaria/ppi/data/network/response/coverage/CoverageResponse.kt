/*
 * Pairs a status string with a coverage list, read from the JSON key "data" into dataSource.
 */
package com.vallaria.ppi.data.network.response.coverage

import com.vallaria.ppi.data.db.entity.coverage.CoverageData
import com.google.gson.annotations.SerializedName

data class CoverageResponse(
    @SerializedName("data")
    val dataSource: List<CoverageData>,
    val status: String
)
