/*
 * Decodes a withdrawal record; only reference is required, missing fields become empty strings and
 * rejectReason becomes null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WithdrawalDto(
    val reference: String,
    val amount: String = "",
    val method: String = "",
    val status: String = "",
    @SerialName("reject_reason") val rejectReason: String? = null,
)
