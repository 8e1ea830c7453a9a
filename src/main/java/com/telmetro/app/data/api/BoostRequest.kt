/*
 * Encodes a boost request body holding one client identifier under the client_id key.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoostRequest(
    @SerialName("client_id") val clientId: String,
)
