/*
 * Request body for sending a message with a text body; unlike the location request, type has no
 * default.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SendTextRequest(
    @SerialName("client_message_id") val clientMessageId: String,
    val type: String,
    val body: String,
    @SerialName("reply_to_id") val replyToId: Long? = null,
)
