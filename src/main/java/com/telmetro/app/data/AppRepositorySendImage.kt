/*
 * Sends JPEG bytes as an image message through the same sendMedia call as sendFile, with kind
 * "image" and a part built by the repository's jpegPart.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.ChatMessageResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun sendImage(api: TelmeTroApi, conversationId: Long, repo: AppRepository, clientMessageId: String, replyToId: Long?, jpeg: ByteArray): ChatMessageResponse =
    api.sendMedia(conversationId, repo.messageFields(clientMessageId, "image", replyToId), repo.jpegPart("image", jpeg))
