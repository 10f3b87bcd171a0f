package com.vallaria.ppi.data.db.entity.content

/**
 * A programme rating of get_rating; id is what the content filter sends as rating_id.
 */
data class RatingData(
    val id: String,
    val description: String
)
