/*
 * Gson reads a channel list from the JSON "data" key, along with the reply's status string.
 */
package com.vallaria.ppi.data.network.response.channel

import com.vallaria.ppi.data.db.entity.channel.ChannelData
import com.google.gson.annotations.SerializedName

data class ChannelResponse(
    @SerializedName("data")
    val dataSource: List<ChannelData>,
    val status: String
)
