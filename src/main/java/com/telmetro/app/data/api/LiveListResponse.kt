/*
 * Serializable list of live streams; a missing streams field decodes as empty.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class LiveListResponse(
    val streams: List<LiveStreamDto> = emptyList(),
)
