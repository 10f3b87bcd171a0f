/*
 * Pairs a status string with the list of rating entries under the JSON key "data".
 */
package com.vallaria.ppi.data.network.response.content

import com.vallaria.ppi.data.db.entity.content.RatingData
import com.google.gson.annotations.SerializedName

data class RatingResponse(
    val status: String,
    @SerializedName("data")
    val data: List<RatingData>

)
