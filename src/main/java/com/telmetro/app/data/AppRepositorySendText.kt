/*
 * Wraps sending a text message as a suspend lambda that runs only when given a TelmeTroApi.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.ChatMessageResponse
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.SendTextRequest

/**
 * The type is always "text"; replyToId may be null.
 */
fun sendTextCall(
    conversationId: Long,
    clientId: String,
    body: String,
    replyToId: Long?
): suspend (TelmeTroApi) -> ChatMessageResponse = { api: TelmeTroApi -> api.sendText(conversationId, SendTextRequest(clientId, "text", body, replyToId)) }
