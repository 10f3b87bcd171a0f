/*
 * Gson reads just the status string from a save-log reply and ignores any other JSON fields.
 */
package com.vallaria.ppi.data.network.response.log

data class SaveLogResponse(
    val status: String
)
