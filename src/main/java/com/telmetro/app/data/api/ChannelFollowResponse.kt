/*
 * Decodes a follow flag and follower total, the count read from followers_count.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChannelFollowResponse(
    val following: Boolean,
    @SerialName("followers_count") val followersCount: Int,
)
