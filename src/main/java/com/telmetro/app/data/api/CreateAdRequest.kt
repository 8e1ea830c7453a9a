package com.telmetro.app.data.api

import com.telmetro.app.data.PLAIN_TEXT
import com.telmetro.app.data.api.MyAdResponse
import com.telmetro.app.data.api.TelmeTroApi
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

// Multipart builder: every text field rides as a plain-text part, the media as
// a file part.
suspend fun TelmeTroApi.createAdRequest(
    fields: Map<String, String>,
    media: File,
    mime: String,
): MyAdResponse {
    // Keys become the part names unchanged; each value is sent as plain text.
    val textParts = fields.mapValues {
        it.value.toRequestBody(PLAIN_TEXT)
    }
    // toMediaType throws on a malformed mime string, before any request is sent.
    val mediaPart = MultipartBody.Part.createFormData(
        "media", media.name,
        media.asRequestBody(mime.toMediaType()),
    )
    return createAd(textParts, mediaPart)
}
