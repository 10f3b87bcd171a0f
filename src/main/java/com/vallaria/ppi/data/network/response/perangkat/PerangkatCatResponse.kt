/*
 * Pairs a status string with a list of PerangkatCatData entities parsed from the JSON key data,
 * reusing the database entity type.
 */
package com.vallaria.ppi.data.network.response.perangkat

import com.vallaria.ppi.data.db.entity.perangkat.PerangkatCatData
import com.google.gson.annotations.SerializedName

data class PerangkatCatResponse (
    val status: String,
    @SerializedName("data")
    val data: List<PerangkatCatData>
)
