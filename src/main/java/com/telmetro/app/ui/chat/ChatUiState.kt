package com.telmetro.app.ui.chat

import com.telmetro.app.data.api.MessageDto
import com.telmetro.app.data.api.PersonResponse
import com.telmetro.app.data.api.ThreadConversationDto

/**
 * Starts with loading true and no conversation id; an otherReadId or otherDeliveredId of 0 means
 * nothing read or received yet. Pending messages are held apart from sent ones.
 */
data class ChatUiState(
    val conversationId: Long? = null,
    val loading: Boolean = true,
    val conversation: ThreadConversationDto? = null,
    val messages: List<MessageDto> = emptyList(),
    val pending: List<PendingMessage> = emptyList(),
    /** Message id up to which the other side has read / has received. */
    val otherReadId: Long = 0,
    val otherDeliveredId: Long = 0,
    val typing: Boolean = false,
    val hasMore: Boolean = false,
    val loadingOlder: Boolean = false,
    val replyTo: MessageDto? = null,
    val error: String? = null,
    /** A non-fatal notice, kept apart from [error]. */
    val notice: String? = null,
    /** The other party's profile. */
    val profile: PersonResponse? = null,
    /** Whether the chat has been closed. */
    val closed: Boolean = false
)
