/*
 * Builds a multipart reel upload and sends it through the API's upload call: plain-text form
 * fields come first, with null or blank optional inputs left out, then the video file becomes its
 * own part.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.ReelUploadResponse
import com.telmetro.app.ui.reels.ReelEdits
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Multipart upload of the reel video together with its edit fields. */
internal suspend fun uploadReelCall(
    api: TelmeTroApi,
    videoFile: File,
    mimeType: String,
    durationSeconds: Int,
    caption: String?,
    soundReelId: Long?,
    duetOfReelId: Long?,
    edits: ReelEdits?,
): ReelUploadResponse {
    // LinkedHashMap keeps the fields in the order they are added; duration_seconds is the one
    // field that is always present.
    val fields = LinkedHashMap<String, RequestBody>()
    fields["duration_seconds"] = durationSeconds.toString().toRequestBody(PLAIN_TEXT)
    // A null or blank caption adds no caption field at all, rather than an empty one.
    caption?.takeIf { it.isNotBlank() }?.let { fields["caption"] = it.toRequestBody(PLAIN_TEXT) }
    soundReelId?.let { fields["sound_reel_id"] = it.toString().toRequestBody(PLAIN_TEXT) }
    duetOfReelId?.let { fields["duet_of_reel_id"] = it.toString().toRequestBody(PLAIN_TEXT) }
    if (edits != null) {
        edits.trimStartMs?.let { fields["trim_start_ms"] = it.toString().toRequestBody(PLAIN_TEXT) }
        edits.trimEndMs?.let { fields["trim_end_ms"] = it.toString().toRequestBody(PLAIN_TEXT) }
        // The default speed of 1 is not sent, and a fractional speed such as 0.5 is sent as "0.5".
        if (edits.speed != 1f) {
            // Whole speeds are sent without a fractional part ("2" rather than "2.0").
            val speedText = if (edits.speed % 1f == 0f) {
                edits.speed.toInt().toString()
            } else {
                edits.speed.toString()
            }
            fields["speed"] = speedText.toRequestBody(PLAIN_TEXT)
        }
        // The colour, size and position fields go only with non-blank text, and a missing colour
        // falls back to "FFFFFF".
        edits.text?.takeIf { it.isNotBlank() }?.let {
            fields["text"] = it.toRequestBody(PLAIN_TEXT)
            fields["text_color"] = (edits.textColor ?: "FFFFFF").toRequestBody(PLAIN_TEXT)
            fields["text_size"] = edits.textSize.toString().toRequestBody(PLAIN_TEXT)
            fields["text_x"] = edits.textX.toString().toRequestBody(PLAIN_TEXT)
            fields["text_y"] = edits.textY.toString().toRequestBody(PLAIN_TEXT)
        }
        // This field is sent whenever edits is non-null, even if no other edit field was set.
        fields["cover_at_ms"] = edits.coverAtMs.toString().toRequestBody(PLAIN_TEXT)
    }

    // The file's own name becomes the part's filename, and toMediaType throws if mimeType cannot
    // be parsed.
    val videoPart = MultipartBody.Part.createFormData(
        "video",
        videoFile.name,
        videoFile.asRequestBody(mimeType.toMediaType()),
    )
    return api.uploadReel(fields, videoPart)
}
