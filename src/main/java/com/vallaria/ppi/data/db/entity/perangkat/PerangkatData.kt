/*
 * Holds one perangkat record as Gson parses it, with SerializedName mapping snake_case keys such
 * as perangkat_merk.
 */
package com.vallaria.ppi.data.db.entity.perangkat

import com.google.gson.annotations.SerializedName

/**
 * Every field is a String, including id.
 */
data class PerangkatData(
    val id: String,
    @SerializedName("perangkat_category")
    val perangkatCategory: String,
    @SerializedName("perangkat_merk")
    val perangkatMerk: String,
    val name: String,
    val image: String,
    @SerializedName("date_created")
    val dateCreated: String
)
