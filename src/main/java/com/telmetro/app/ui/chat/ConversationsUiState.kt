/*
 * State for the conversation list screen; it starts as loading, with no conversations and no
 * error.
 */
package com.telmetro.app.ui.chat

import com.telmetro.app.data.api.ConversationDto

data class ConversationsUiState(
    val loading: Boolean = true,
    val conversations: List<ConversationDto> = emptyList(),
    val error: String? = null,
)
