/*
 * Request body for sending a location message, optionally as a reply to another message.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The type field defaults to location, and label and reply_to_id default to null.
 */
@Serializable
data class SendLocationRequest(
    @SerialName("client_message_id") val clientMessageId: String,
    val type: String = "location",
    val latitude: Double,
    val longitude: Double,
    val label: String? = null,
    @SerialName("reply_to_id") val replyToId: Long? = null,
)
