/*
 * Gson reads a contact list reply, and callers must handle a null list.
 */
package com.vallaria.ppi.data.network.response.contact

import com.google.gson.annotations.SerializedName

data class ContactResponse(
    @SerializedName("data")
    val dataSource: List<ContactData>?,
    val status: String
)
