/*
 * Decodes a like result; liked and likes_count must be present, while my_reaction and reactions
 * default to null and an empty list.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostLikeResponse(
    val liked: Boolean,
    @SerialName("likes_count") val likesCount: Int,
    /** Current viewer’s reaction, or null if none. */
    @SerialName("my_reaction") val myReaction: String? = null,
    val reactions: List<String> = emptyList(),
)
