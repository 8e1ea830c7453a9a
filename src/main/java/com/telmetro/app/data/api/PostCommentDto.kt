package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A single comment on a post. */
@Serializable
data class PostCommentDto(
    val id: Long,
    val body: String,
    val user: BriefPersonDto? = null,
    @SerialName("created_at") val createdAt: String? = null,
)
