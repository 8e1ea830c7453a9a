package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ---------- Short video reels ----------

@Serializable
data class ReelDto(
    val id: Long,
    @SerialName("video_url") val videoUrl: String,
    @SerialName("cover_url") val coverUrl: String? = null,
    val caption: String? = null,
    @SerialName("duration_seconds") val durationSeconds: Int? = null,
    val user: BriefPersonDto? = null,
    @SerialName("likes_count") val likesCount: Int = 0,
    @SerialName("comments_count") val commentsCount: Int = 0,
    @SerialName("liked_by_me") val likedByMe: Boolean = false,
    val sound: com.telmetro.app.data.api.ReelSoundDto? = null,
    @SerialName("duet_of") val duetOf: com.telmetro.app.data.api.ReelDuetOfDto? = null,
    @SerialName("created_at") val createdAt: String? = null,
)
