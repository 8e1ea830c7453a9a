/*
 * Kotlinx-serializable payload with one status string, encoded under the key status.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PresenceRequest(val status: String)
