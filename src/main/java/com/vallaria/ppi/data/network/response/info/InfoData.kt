/*
 * Holds one info item, and Gson reads the JSON "id" key into infoId as a Double.
 */
package com.vallaria.ppi.data.network.response.info

import com.google.gson.annotations.SerializedName

data class InfoData(
    @SerializedName("id")
    val infoId: Double,
    val title: String,
    val content: String
)
