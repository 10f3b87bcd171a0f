/*
 * Wraps the reply for one channel's details; Gson fills dataDetailSource from the JSON "data" key.
 */
package com.vallaria.ppi.data.network.response.channel

import com.vallaria.ppi.data.db.entity.channel.ChannelDetailData
import com.google.gson.annotations.SerializedName

data class ChannelDetailResponse(
    @SerializedName("data")
    val dataDetailSource: ChannelDetailData,
    val status: String
)
