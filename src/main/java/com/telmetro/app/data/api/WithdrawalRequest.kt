/*
 * Withdrawal request body; multi-word fields serialize under snake_case keys.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only branch has a default; nullable accountName and bankName must still be passed explicitly.
 */
@Serializable
data class WithdrawalRequest(
    val amount: Double,
    val method: String,
    @SerialName("account_number") val accountNumber: String,
    @SerialName("account_name") val accountName: String?,
    @SerialName("bank_name") val bankName: String?,
    val branch: String? = null,
)
