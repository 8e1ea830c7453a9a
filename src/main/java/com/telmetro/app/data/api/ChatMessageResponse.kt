/*
 * Unwraps JSON whose single message field carries one MessageDto payload.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ChatMessageResponse(
    val message: MessageDto,
)
