/*
 * Decodes ad pricing JSON with snake_case keys, and missing keys take defaults. An empty object
 * gives enabled pricing, 30 max days, no options, zero balance, and false for location and
 * auto-approve.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdPricingDto(
    val enabled: Boolean = true,
    @SerialName("max_days") val maxDays: Int = 30,
    val options: List<AdPriceOptionDto> = emptyList(),
    @SerialName("balance_coins") val balanceCoins: Int = 0,
    @SerialName("has_location") val hasLocation: Boolean = false,
    @SerialName("auto_approve") val autoApprove: Boolean = false,
)
