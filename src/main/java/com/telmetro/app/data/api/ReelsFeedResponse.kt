/*
 * Decodes one reels feed page; absent keys become an empty list and a null next_page.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReelsFeedResponse(
    val reels: List<ReelDto> = emptyList(),
    @SerialName("next_page") val nextPage: Int? = null
)
