/*
 * Pairs a status string with FAQ entries from the JSON key "data"; that list may be null.
 */
package com.vallaria.ppi.data.network.response.faq

import com.google.gson.annotations.SerializedName

data class FaqResponse(
    @SerializedName("data")
    val dataSource: List<FaqData>?,
    val status: String
)
