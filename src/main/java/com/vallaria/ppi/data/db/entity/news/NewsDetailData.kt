/*
 * Holds one news item in full, including slug and content, as Gson parses it, with SerializedName
 * mapping the snake_case keys.
 */
package com.vallaria.ppi.data.db.entity.news

import com.google.gson.annotations.SerializedName

/**
 * Here id is a Double, while NewsData stores it as a String.
 */
data class NewsDetailData(
    val id: Double,
    @SerializedName("news_category")
    val newsCategory: String,
    val title: String,
    val slug: String,
    val content: String,
    val image: String,
    @SerializedName("is_highlight")
    val isHighlight: String,
    @SerializedName("created_by")
    val createdBy: String,
    @SerializedName("date_created")
    val dateCreated: String
)
