/*
 * Serializable wrapper for a signal list; an absent signals field decodes as empty.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SignalsResponse(
    val signals: List<SignalDto> = emptyList(),
)
