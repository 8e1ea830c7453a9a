/*
 * Wraps messageId in a ReadRequest body and passes conversationId separately to the receiver's
 * two-argument markRead.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.MessageResponse
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.ReadRequest

suspend fun TelmeTroApi.markRead(conversationId: Long, messageId: Long): MessageResponse =
    markRead(conversationId, ReadRequest(messageId))
