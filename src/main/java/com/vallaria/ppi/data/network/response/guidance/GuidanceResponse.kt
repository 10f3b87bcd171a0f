/*
 * Wraps the guidance items from the JSON "data" key, which may be null, along with a status
 * string.
 */
package com.vallaria.ppi.data.network.response.guidance

import com.google.gson.annotations.SerializedName

data class GuidanceResponse(
    @SerializedName("data")
    val dataSource: List<GuidanceData>?,
    val status: String
)
