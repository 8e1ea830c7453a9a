/*
 * Holds one live stream record decoded from JSON by kotlinx.serialization, with snake_case keys
 * mapped to properties.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id must be present when decoding; every other key falls back to its default.
 */
@Serializable
data class LiveStreamDto(
    val id: Long,
    val title: String? = null,
    val status: String = "live",
    @SerialName("viewers_count") val viewersCount: Int = 0,
    @SerialName("started_at") val startedAt: String? = null,
    @SerialName("is_owner") val isOwner: Boolean = false,
    val user: BriefPersonDto? = null,
    val channel: ChannelBriefDto? = null,
)
