/*
 * Encodes a gift-sending body with two required fields, serialized under the snake_case keys
 * gift_id and client_id.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class SendGiftRequest(
    @SerialName("gift_id") val giftId: Long,
    @SerialName("client_id") val clientId: String,
)
