/*
 * Builds a voice-message upload as a suspend lambda. When it runs with a TelmeTroApi, it sends one
 * multipart request: the repository's shared message fields, a duration field, and the audio file
 * as its own part.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.ChatMessageResponse
import com.telmetro.app.data.api.TelmeTroApi
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The file is sent as audio/mp4 under the part name "voice" and keeps its own file name; seconds
 * becomes the text field duration_seconds, so 12 is sent as "12".
 */
fun sendVoiceCall(
    conversationId: Long,
    repository: AppRepository,
    clientId: String,
    replyToId: Long?,
    seconds: Int,
    file: File
): suspend (TelmeTroApi) -> ChatMessageResponse = { api: TelmeTroApi ->
    val fields = repository.messageFields(clientId, "voice", replyToId) + ("duration_seconds" to seconds.toString().toRequestBody(PLAIN_TEXT))
    val audio = MultipartBody.Part.createFormData("voice", file.name, file.asRequestBody("audio/mp4".toMediaType()))
    api.sendMedia(conversationId, fields, audio)
}
