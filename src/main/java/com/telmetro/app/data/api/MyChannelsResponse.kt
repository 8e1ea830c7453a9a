/*
 * Decodes ChannelDto entries from "channels"; a missing key gives an empty list.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class MyChannelsResponse(
    val channels: List<ChannelDto> = emptyList()
)
