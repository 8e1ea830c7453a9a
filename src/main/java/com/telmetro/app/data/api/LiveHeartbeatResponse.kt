/*
 * Decodes a status and a viewer count from JSON.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LiveHeartbeatResponse(
    val status: String,
    @SerialName("viewers_count") val viewersCount: Int = 0
)
