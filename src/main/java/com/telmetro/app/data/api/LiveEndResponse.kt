/*
 * Decodes a status, peak viewer count and duration in seconds from snake_case JSON keys.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LiveEndResponse(
    val status: String,
    @SerialName("peak_viewers") val peakViewers: Int = 0,
    @SerialName("duration_seconds") val durationSeconds: Int = 0
)
