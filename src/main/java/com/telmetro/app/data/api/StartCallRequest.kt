/*
 * Serializable body carrying a type string and receiverId, which is serialized under the name
 * receiver_id.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StartCallRequest(
    @SerialName("receiver_id") val receiverId: Long,
    val type: String,
)
