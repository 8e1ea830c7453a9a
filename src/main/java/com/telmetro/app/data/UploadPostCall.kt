/*
 * Uploads a photo or video post as one multipart request, pairing plain-text form fields with a
 * single file part.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.PostUploadResponse
import com.telmetro.app.data.api.TelmeTroApi
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun uploadPostCall(
    api: TelmeTroApi,
    mediaType: String,
    mediaFile: File,
    mimeType: String,
    durationSeconds: Int?,
    caption: String?,
    channelId: Long?,
): PostUploadResponse {
    // media_type is the only field that is always sent.
    val fields = mutableMapOf<String, RequestBody>(
        "media_type" to mediaType.toRequestBody(PLAIN_TEXT),
    )
    durationSeconds?.let { fields["duration_seconds"] = it.toString().toRequestBody(PLAIN_TEXT) }
    // Blank captions such as "  " are left out rather than sent empty.
    caption?.takeIf { it.isNotBlank() }?.let { fields["caption"] = it.toRequestBody(PLAIN_TEXT) }
    channelId?.let { fields["channel_id"] = it.toString().toRequestBody(PLAIN_TEXT) }
    // Only the exact string "video" selects the video field; any other value, including "Video",
    // is sent as photo.
    val fieldName = if (mediaType == "video") "video" else "photo"
    // The part uses the file's own name, and a malformed mimeType makes toMediaType throw before
    // any request is made.
    val mediaPart = MultipartBody.Part.createFormData(
        fieldName,
        mediaFile.name,
        mediaFile.asRequestBody(mimeType.toMediaType()),
    )
    return api.uploadPost(fields, mediaPart)
}
