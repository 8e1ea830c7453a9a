/*
 * Holds a decoded withdrawals payload: amounts as strings, hold period, payout methods, past
 * withdrawals and KYC state, with snake_case keys mapped to Kotlin names.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing any key still decodes; for example, a missing
 * allowed becomes false.
 */
@Serializable
data class WithdrawalsResponse(
    val allowed: Boolean = false,
    val message: String? = null,
    val withdrawable: String = "",
    val pending: String = "",
    @SerialName("on_hold") val onHold: String = "",
    val minimum: String = "",
    @SerialName("hold_days") val holdDays: Int = 0,
    val methods: List<OptionDto> = emptyList(),
    @SerialName("has_open") val hasOpen: Boolean = false,
    val withdrawals: List<WithdrawalDto> = emptyList(),
    val kyc: KycDto = KycDto(),
)
