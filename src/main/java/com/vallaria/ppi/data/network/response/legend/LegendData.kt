/*
 * Holds one legend entry, and Gson matches category, color and content to JSON keys by field name.
 */
package com.vallaria.ppi.data.network.response.legend

data class LegendData(
    val category: String,
    val color: String,
    val content: String
)
