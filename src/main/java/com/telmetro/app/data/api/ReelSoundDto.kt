/*
 * Holds a reel's sound, decoded from snake_case JSON keys; reel_id and audio_url must be present,
 * while the other fields fall back to null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReelSoundDto(
    @SerialName("reel_id") val reelId: Long,
    @SerialName("audio_url") val audioUrl: String,
    @SerialName("owner_name") val ownerName: String? = null,
    @SerialName("duration_seconds") val durationSeconds: Int? = null,
)
