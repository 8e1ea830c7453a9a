package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One row of the conversation list. */
@Serializable
data class ConversationDto(
    val id: Long,
    val person: BriefPersonDto? = null,
    @SerialName("last_message") val lastMessage: LastMessageDto? = null,
    @SerialName("unread_count") val unreadCount: Int = 0,
)
