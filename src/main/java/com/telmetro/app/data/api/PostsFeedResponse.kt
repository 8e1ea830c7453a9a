/*
 * Decodes one feed page; absent posts default to empty, absent next_page to null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostsFeedResponse(
    val posts: List<PostDto> = emptyList(),
    @SerialName("next_page") val nextPage: Int? = null
)
