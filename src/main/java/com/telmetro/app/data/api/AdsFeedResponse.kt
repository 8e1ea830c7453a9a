/*
 * Serializable wrapper for a list of AdDto; decoding yields an empty list when the ads field is
 * absent.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AdsFeedResponse(
    val ads: List<AdDto> = emptyList(),
)
