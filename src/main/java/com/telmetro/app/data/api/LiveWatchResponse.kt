/*
 * Serializable live-watch reply with a required stream, plus a WHEP URL and ICE servers that
 * default to null and empty when their keys are missing.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LiveWatchResponse(
    val stream: LiveStreamDto,
    @SerialName("whep_url") val whepUrl: String? = null,
    @SerialName("ice_servers") val iceServers: List<IceServerDto> = emptyList(),
)
