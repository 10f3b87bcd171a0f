/*
 * Pairs a status string with a list of PerangkatData entities parsed from the JSON key data.
 */
package com.vallaria.ppi.data.network.response.perangkat

import com.vallaria.ppi.data.db.entity.perangkat.PerangkatData
import com.google.gson.annotations.SerializedName

data class PerangkatResponse (
    val status: String,
    @SerializedName("data")
    val data: List<PerangkatData>
)
