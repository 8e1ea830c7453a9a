/*
 * Serializable manual payment submission; SerialName maps three fields to snake_case JSON keys,
 * while method keeps its own name.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ManualPaymentRequest(
    @SerialName("package_id") val packageId: Long,
    val method: String,
    @SerialName("sender_number") val senderNumber: String,
    @SerialName("transaction_id") val transactionId: String,
)
