/*
 * Unwraps JSON whose single channel field holds a ChannelDto object.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ChannelResponse(
    val channel: ChannelDto,
)
