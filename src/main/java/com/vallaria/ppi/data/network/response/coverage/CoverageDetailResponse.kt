/*
 * Pairs a status string with one coverage detail, read from the JSON key "data" into dataSource.
 */
package com.vallaria.ppi.data.network.response.coverage

import com.vallaria.ppi.data.db.entity.coverage.CoverageDetailData
import com.google.gson.annotations.SerializedName

data class CoverageDetailResponse(
    @SerializedName("data")
    val dataSource: CoverageDetailData,
    val status: String
)
