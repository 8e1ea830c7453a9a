package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Returns the new stream together with the WHIP URL and ICE servers the host
 * needs to publish.
 */
@Serializable
data class LiveStartResponse(
    val stream: LiveStreamDto,
    @SerialName("whip_url") val whipUrl: String,
    @SerialName("ice_servers") val iceServers: List<IceServerDto> = emptyList(),
)
