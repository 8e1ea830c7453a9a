/*
 * Carries wallet balance and earnings as preformatted strings, each defaulting to "$0.00" when
 * absent from JSON.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class WalletDto(
    val balance: String = "$0.00",
    val earnings: String = "$0.00",
)
