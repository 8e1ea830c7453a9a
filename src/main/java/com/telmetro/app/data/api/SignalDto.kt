/*
 * Decoded signal with a numeric id and a type string; a missing payload field decodes as an empty
 * JSON object.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class SignalDto(
    val id: Long,
    val type: String,
    val payload: JsonObject = JsonObject(emptyMap()),
)
