/*
 * Serializable payload of optional title and channel_id, each null unless set.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LiveStartRequest(
    val title: String? = null,
    @SerialName("channel_id") val channelId: Long? = null,
)
