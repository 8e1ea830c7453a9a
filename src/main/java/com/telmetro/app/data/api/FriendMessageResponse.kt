package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Carries the id of a conversation. */
@Serializable
data class FriendMessageResponse(
    @SerialName("conversation_id") val conversationId: Long,
)
