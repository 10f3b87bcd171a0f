/*
 * Gson maps the JSON reply's "data" object into an AreaData and keeps the status string beside it.
 */
package com.vallaria.ppi.data.network.response.area_of_service

import com.vallaria.ppi.data.db.entity.channel.AreaData
import com.google.gson.annotations.SerializedName

data class AreaOfServiceResponse(
    @SerializedName("data")
    val dataSource: AreaData,
    val status: String
)
