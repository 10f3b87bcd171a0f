/*
 * Holds one news list entry as Gson builds it from JSON, with SerializedName mapping the
 * snake_case keys to properties.
 */
package com.vallaria.ppi.data.db.entity.news

import com.google.gson.annotations.SerializedName

/**
 * Every field is a String, including id and isHighlight.
 */
data class NewsData(
    val id: String,
    @SerializedName("news_category")
    val newsCategory: String,
    val title: String,
    val image: String,
    val longitude: String,
    @SerializedName("is_highlight")
    val isHighlight: String,
    @SerializedName("created_by")
    val createdBy: String,
    @SerializedName("date_created")
    val dateCreated: String
)
