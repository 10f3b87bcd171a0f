/*
 * Wraps a status with a list of MuxList entries read from the JSON key data.
 */
package com.vallaria.ppi.data.network.response.mux

import com.google.gson.annotations.SerializedName

data class MuxResponse (
    @SerializedName("data")
    val dataSource: List<MuxList>?,
    val status: String
)
