package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

/**
 * Reaction → count, plus your own current reaction
 * (null if you haven't reacted).
 */
@Serializable
data class MessageReactionsDto(
    val counts: Map<String, Int> = emptyMap(),
    val mine: String? = null,
)
