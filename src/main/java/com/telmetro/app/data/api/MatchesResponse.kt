package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A body without "matches" decodes to an empty list instead of failing.
 */
@Serializable
data class MatchesResponse(
    val matches: List<MatchDto> = emptyList(),
    /** People the viewer has liked who have not matched back yet. */
    @SerialName("likes_sent") val likesSent: Int = 0,
)
