/*
 * Holds one text entry: decoding fails without id or text, while a missing sent_at becomes null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CallTextDto(
    val id: Long,
    val text: String,
    @SerialName("sent_at") val sentAt: String? = null
)
