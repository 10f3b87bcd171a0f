/*
 * Pairs a status string with one broadcast detail, read from the JSON key "data", which may be
 * null.
 */
package com.vallaria.ppi.data.network.response.content

import com.vallaria.ppi.data.db.entity.content.ContentBroadcastDetailData
import com.google.gson.annotations.SerializedName

data class ContentDetailResponse(
    val status: String,
    @SerializedName("data")
    val data: ContentBroadcastDetailData? = null

)
