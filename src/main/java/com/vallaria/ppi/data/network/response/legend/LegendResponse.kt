/*
 * Wraps the legend entries from the JSON "data" key, which may be null, along with a status
 * string.
 */
package com.vallaria.ppi.data.network.response.legend

import com.google.gson.annotations.SerializedName

data class LegendResponse(
    @SerializedName("data")
    val dataSource: List<LegendData>?,
    val status: String
)
