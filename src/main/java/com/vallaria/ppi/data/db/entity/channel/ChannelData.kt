/*
 * Channel record parsed by Gson, with every field held as text.
 */
package com.vallaria.ppi.data.db.entity.channel

import com.google.gson.annotations.SerializedName

data class ChannelData(
    val id: String,
    val name: String,
    val lcn: String,
    val quality: String,
    val logo: String,
    val channel: String,
    @SerializedName("channel_id")
    val channelId: String
)
