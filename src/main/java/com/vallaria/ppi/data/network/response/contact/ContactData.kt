/*
 * Gson reads one contact entry, mapping the JSON "id" to contactId as a Double.
 */
package com.vallaria.ppi.data.network.response.contact

import com.google.gson.annotations.SerializedName

data class ContactData(
    @SerializedName("id")
    val contactId: Double,
    val title: String,
    val content: String,
    val link: String,
    val type: String
)
