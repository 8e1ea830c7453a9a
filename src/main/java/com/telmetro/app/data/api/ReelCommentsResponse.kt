/*
 * Decodes one page of reel comments and the following page number from JSON.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent fields decode to an empty list and a null next page instead of failing.
 */
@Serializable
data class ReelCommentsResponse(
    val comments: List<ReelCommentDto> = emptyList(),
    @SerialName("next_page") val nextPage: Int? = null,
)
