package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

/**
 * A body without "matches" decodes to an empty list instead of failing.
 */
@Serializable
data class MatchesResponse(
    val matches: List<MatchDto> = emptyList(),
)
