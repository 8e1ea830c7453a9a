package com.telmetro.app.ui.chat

import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.api.ChatMessageResponse

import kotlinx.coroutines.flow.update

/**
 * Resolve a [PendingMessage] from its send result, if the state still shows
 * [conversationId]: on success the outbox entry is cleared, the pending bubble
 * is dropped and the server [ChatMessageResponse.message] is merged into the
 * messages by id; on failure the bubble is marked failed with the error message,
 * and a `conversation_locked` error also updates the conversation.
 */
internal suspend fun ChatViewModel.deliverResult(
    send: suspend () -> ApiResult<ChatMessageResponse>,
    conversationId: Long?,
    clientId: String,
) {
    // The send runs before update, because update may rerun its lambda and the request must not
    // repeat.
    val result = send()
    _state.update { st ->
        if (st.conversationId != conversationId) return@update st
        when (result) {
            is ApiResult.Ok -> {
                outbox.remove(clientId)
                val saved = result.value.message
                // Removing any message with the same id first keeps a single copy if the saved
                // message is already listed.
                st.copy(
                    messages = (st.messages.filterNot { m -> m.id == saved.id } + saved).sortedBy { m -> m.id },
                    pending = st.pending.filterNot { p -> p.clientId == clientId },
                )
            }
            is ApiResult.Err -> st.copy(
                pending = st.pending.map { p ->
                    if (p.clientId == clientId) p.copy(failed = true, error = result.message) else p
                },
                conversation = when {
                    // Only this error code locks sending; other errors leave the conversation
                    // unchanged.
                    result.code == "conversation_locked" ->
                        st.conversation?.copy(canSend = false, lockedReason = result.message)
                    else -> st.conversation
                },
            )
        }
    }
}
