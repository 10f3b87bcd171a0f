/*
 * Pairs a status string with a list of NewsData entities parsed from the JSON key data.
 */
package com.vallaria.ppi.data.network.response.news

import com.vallaria.ppi.data.db.entity.news.NewsData
import com.google.gson.annotations.SerializedName

data class NewsResponse(
    val status: String,
    @SerializedName("data")
    val data: List<NewsData>
)
