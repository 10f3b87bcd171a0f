/*
 * Pairs a status string with a list of broadcast items read from the JSON key "data".
 */
package com.vallaria.ppi.data.network.response.content

import com.vallaria.ppi.data.db.entity.content.ContentBroadcastData
import com.google.gson.annotations.SerializedName

data class ContentResponse(

    val status: String,
    @SerializedName("data")
    val data: List<ContentBroadcastData>

)
