/*
 * Decodes the wallet response into five parts: the wallet, its packages, Google Play and manual
 * payment settings, and purchases. Every property has a default, so an absent key decodes to an
 * empty value.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key google_play maps to googlePlay, while the other properties use their own names as
 * keys.
 */
@Serializable
data class WalletResponse(
    val wallet: WalletDto = WalletDto(),
    val packages: List<WalletPackageDto> = emptyList(),
    @SerialName("google_play") val googlePlay: EnabledDto = EnabledDto(),
    val manual: ManualPaymentsDto = ManualPaymentsDto(),
    val purchases: List<PurchaseDto> = emptyList(),
)
