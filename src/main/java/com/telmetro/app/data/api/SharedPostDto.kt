/*
 * Holds a shared post decoded from JSON, with snake_case keys mapped to camelCase properties and
 * nested brief person and channel objects.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required: a JSON object holding just an id decodes with available set to true and
 * every other property null.
 */
@Serializable
data class SharedPostDto(
    val id: Long,
    val available: Boolean = true,
    @SerialName("media_type") val mediaType: String? = null,
    @SerialName("media_url") val mediaUrl: String? = null,
    @SerialName("cover_url") val coverUrl: String? = null,
    val caption: String? = null,
    @SerialName("text_style") val textStyle: String? = null,
    @SerialName("duration_seconds") val durationSeconds: Int? = null,
    val user: BriefPersonDto? = null,
    val channel: ChannelBriefDto? = null,
    @SerialName("created_at") val createdAt: String? = null,
)
