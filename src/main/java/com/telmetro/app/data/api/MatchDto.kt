/*
 * Decodes one match with its person, mapping snake_case JSON keys; only id and person lack
 * defaults.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MatchDto(
    val id: Long,
    @SerialName("matched_at") val matchedAt: String = "",
    @SerialName("conversation_id") val conversationId: Long? = null,
    @SerialName("last_message_at") val lastMessageAt: String? = null,
    val person: BriefPersonDto,
)
