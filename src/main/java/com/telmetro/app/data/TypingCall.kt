/*
 * Defers a typing call for conversationId until invoked with an API.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.MessageResponse
import com.telmetro.app.data.api.TelmeTroApi

internal class TypingCall(private val conversationId: Long):
    suspend (TelmeTroApi) -> MessageResponse {
    /**
     * Each invocation calls typing once more.
     */
    override suspend fun invoke(api: TelmeTroApi) = api.typing(conversationId)
}
