/*
 * Uploads a file to a conversation as a multipart chat message and returns the server's message
 * response.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.ChatMessageResponse
import com.telmetro.app.data.api.TelmeTroApi
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * The repository builds the shared message fields with kind "file". The form part is named "file",
 * uses the given name as its filename and streams the file with the given MIME type. toMediaType
 * throws IllegalArgumentException on a malformed MIME string before any request is made.
 */
internal suspend fun sendFile(api: TelmeTroApi, conversationId: Long, repo: AppRepository, clientMessageId: String, replyToId: Long?, name: String, file: File, mime: String): ChatMessageResponse =
    api.sendMedia(conversationId, repo.messageFields(clientMessageId, "file", replyToId), MultipartBody.Part.createFormData("file", name, file.asRequestBody(mime.toMediaType())))
