/*
 * Gson fills one guidance item here, reading the JSON "id" key into guidanceId as a Double.
 */
package com.vallaria.ppi.data.network.response.guidance

import com.google.gson.annotations.SerializedName

data class GuidanceData(
    @SerializedName("id")
    val guidanceId: Double,
    val title: String,
    val description: String
)
