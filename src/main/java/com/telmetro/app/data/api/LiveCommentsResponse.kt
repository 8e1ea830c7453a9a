/*
 * Decodes a JSON payload holding a list of comments; if the comments field is absent, the list is
 * empty.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class LiveCommentsResponse(
    val comments: List<LiveCommentDto> = emptyList()
)
