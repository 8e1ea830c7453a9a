/*
 * Holds one message that kotlinx.serialization reads from or writes to JSON, mapping snake_case
 * keys onto camelCase properties.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required: if any other key is absent, type falls back to "text", the two flags to
 * false and the rest to null.
 */
@Serializable
data class MessageDto(
    val id: Long,
    @SerialName("client_message_id") val clientMessageId: String? = null,
    val type: String = "text",
    val body: String? = null,
    @SerialName("is_mine") val isMine: Boolean = false,
    val deleted: Boolean = false,
    @SerialName("reply_to") val replyTo: ReplyDto? = null,
    val attachment: AttachmentDto? = null,
    val location: LocationDto? = null,
    val reactions: MessageReactionsDto? = null,
    @SerialName("created_at") val createdAt: String? = null,
)
