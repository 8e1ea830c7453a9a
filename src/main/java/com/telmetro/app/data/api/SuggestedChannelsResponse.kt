/*
 * Decoded response with a list of channels and the next page number; if either field is missing
 * from the JSON, it defaults to an empty list or page 1.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SuggestedChannelsResponse(
    val channels: List<ChannelDto> = emptyList(),
    @SerialName("next_page") val nextPage: Int = 1,
)
