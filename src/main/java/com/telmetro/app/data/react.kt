/*
 * Sends an emoji reaction for a message id, wrapped in a ReactRequest, and returns the
 * ChatMessageResponse.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.ChatMessageResponse
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.ReactRequest

suspend fun TelmeTroApi.react(messageId: Long, emoji: String): ChatMessageResponse =
    react(messageId, ReactRequest(emoji))
