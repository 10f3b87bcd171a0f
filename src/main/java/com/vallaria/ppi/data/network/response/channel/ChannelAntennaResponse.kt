/*
 * Gson reads a channel-list reply together with its antenna record from the JSON keys "data" and
 * "antenna_data".
 */
package com.vallaria.ppi.data.network.response.channel

import com.vallaria.ppi.data.db.entity.antenna.AntennaData
import com.vallaria.ppi.data.db.entity.channel.ChannelData
import com.google.gson.annotations.SerializedName

data class ChannelAntennaResponse(
    @SerializedName("data")
    val dataSource: List<ChannelData>?,
    @SerializedName("antenna_data")
    val antennaData: AntennaData,
    val status: String
)
