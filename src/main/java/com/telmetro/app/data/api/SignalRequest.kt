/*
 * Serializable body pairing a type string with a free-form JSON object payload.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class SignalRequest(
    val type: String,
    val payload: JsonObject,
)
