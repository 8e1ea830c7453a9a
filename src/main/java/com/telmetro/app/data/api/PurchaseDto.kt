/*
 * Holds one purchase decoded from JSON, mapping snake_case keys onto camelCase properties.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and status are required; absent amounts decode as empty strings.
 */
@Serializable
data class PurchaseDto(
    val id: Long,
    val status: String,
    val method: String? = null,
    @SerialName("transaction_id") val transactionId: String? = null,
    val paid: String = "",
    @SerialName("balance_added") val balanceAdded: String = "",
    @SerialName("reject_reason") val rejectReason: String? = null,
)
