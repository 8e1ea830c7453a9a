/*
 * Decoded JSON shape of one comment; an absent user_name falls back to "Someone" and an absent
 * user_photo_url to null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LiveCommentDto(
    val id: Long,
    val body: String,
    @SerialName("user_id") val userId: Long,
    @SerialName("user_name") val userName: String = "Someone",
    @SerialName("user_photo_url") val userPhotoUrl: String? = null,
)
