/*
 * Describes one FAQ entry; the JSON key "id" fills faqId as a Double.
 */
package com.vallaria.ppi.data.network.response.faq

import com.google.gson.annotations.SerializedName

data class FaqData(
    @SerializedName("id")
    val faqId: Double,
    val title: String,
    val description: String
)
