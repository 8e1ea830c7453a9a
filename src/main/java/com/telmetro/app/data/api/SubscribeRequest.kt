/*
 * Serializable request body that pairs a plan with a client ID, which is written under the JSON
 * key client_id.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubscribeRequest(
    val plan: String,
    @SerialName("client_id") val clientId: String,
)
