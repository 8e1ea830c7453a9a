/*
 * Decodes one page of post comments; absent JSON fields default to an empty list and a null
 * next_page.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostCommentsResponse(
    val comments: List<PostCommentDto> = emptyList(),
    @SerialName("next_page") val nextPage: Int? = null,
)
