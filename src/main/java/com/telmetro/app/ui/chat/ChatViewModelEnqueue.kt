package com.telmetro.app.ui.chat

import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.api.ChatMessageResponse

/**
 * Run the send [request] for [conversationId] with [pending]'s clientId.
 */
internal suspend fun enqueueRequest(
    conversationId: Long,
    pending: PendingMessage,
    request: suspend (conversationId: Long, clientId: String) -> ApiResult<ChatMessageResponse>,
): ApiResult<ChatMessageResponse> = request(conversationId, pending.clientId)
