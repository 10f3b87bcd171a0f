/*
 * Pairs a status string with one NewsDetailData object parsed from the JSON key data; that
 * database entity type is reused directly.
 */
package com.vallaria.ppi.data.network.response.news

import com.vallaria.ppi.data.db.entity.news.NewsDetailData
import com.google.gson.annotations.SerializedName

data class NewsDetailResponse (
    val status: String,
    @SerializedName("data")
    val data: NewsDetailData
)
