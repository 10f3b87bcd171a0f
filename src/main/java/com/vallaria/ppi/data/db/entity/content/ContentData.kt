/*
 * Short content record read from JSON, with the id, mux name, title and rating all kept as
 * strings.
 */
package com.vallaria.ppi.data.db.entity.content

import com.google.gson.annotations.SerializedName

data class ContentData (
    val id: String,
    @SerializedName("mux_name") val muxName : String,
    val title : String,
    val rating : String
)
