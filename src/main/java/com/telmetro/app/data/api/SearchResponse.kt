/*
 * Carries people and channel search results; either list decodes as empty when absent.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable data class SearchResponse(
    val people: List<BriefPersonDto> = emptyList(),
    val channels: List<ChannelDto> = emptyList(),
)
