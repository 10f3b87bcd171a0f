/*
 * Channel detail record whose property names double as Gson JSON keys.
 */
package com.vallaria.ppi.data.db.entity.channel

data class ChannelDetailData(
    val frequency: String,
    val id: String,
    val name: String,
    val polarisation: String
)
