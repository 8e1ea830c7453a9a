/*
 * Decodes a like result from the liked flag and likes_count, both required keys.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReelLikeResponse(
    val liked: Boolean,
    @SerialName("likes_count") val likesCount: Int,
)
