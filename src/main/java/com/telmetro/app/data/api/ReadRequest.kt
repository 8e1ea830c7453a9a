/*
 * Serializable request body holding a Long messageId, written to JSON under the snake_case key
 * message_id.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReadRequest(
    @SerialName("message_id") val messageId: Long
)
