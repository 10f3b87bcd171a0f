/*
 * Describes one mux entry parsed from JSON; Gson fills antennaId from the key antenna_id, and
 * channel and frequency stay strings.
 */
package com.vallaria.ppi.data.network.response.mux

import com.google.gson.annotations.SerializedName

data class MuxList (
    val id: String,
    @SerializedName("antenna_id")
    val antennaId: String,
    val name: String,
    val channel: String,
    val frequency: String,
    val logo: String
)
