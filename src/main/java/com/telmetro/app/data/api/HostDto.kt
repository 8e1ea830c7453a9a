/*
 * Holds one host's profile as decoded from snake_case JSON, with nullable or defaulted fields so
 * sparse payloads still decode.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and name are required, so decoding fails if either key is missing. Any other absent key
 * takes its default, for example presence becomes "offline" and photos an empty list.
 */
@Serializable
data class HostDto(
    val id: Long,
    @SerialName("account_number") val accountNumber: String? = null,
    val name: String,
    val age: Int? = null,
    val gender: String? = null,
    val country: String? = null,
    val city: String? = null,
    val bio: String? = null,
    val presence: String = "offline",
    @SerialName("is_online") val isOnline: Boolean = false,
    @SerialName("in_call") val inCall: Boolean = false,
    @SerialName("photo_url") val photoUrl: String? = null,
    val photos: List<String> = emptyList(),
    @SerialName("audio_rate") val audioRate: String = "",
    @SerialName("video_rate") val videoRate: String = "",
)
