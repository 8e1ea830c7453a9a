/*
 * Kotlinx-serializable payload with one presence string; decoding uses online when that key is
 * missing.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PresenceResponse(val presence: String = "online")
