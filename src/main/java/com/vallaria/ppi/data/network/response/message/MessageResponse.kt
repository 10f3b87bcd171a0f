/*
 * Holds the status and message strings of a server reply.
 */
package com.vallaria.ppi.data.network.response.message

data class MessageResponse (
    val status: String,
    val msg: String
)
