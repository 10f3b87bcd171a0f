/*
 * Wraps the info items from the JSON "data" key, which may be null, along with a status string.
 */
package com.vallaria.ppi.data.network.response.info

import com.google.gson.annotations.SerializedName

data class InfoResponse(
    @SerializedName("data")
    val dataSource: List<InfoData>?,
    val status: String
)
