/*
 * Decodes one JSON price tier: a nullable kilometre radius and a per-day coin cost that is zero
 * when the key is absent.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdPriceOptionDto(
    @SerialName("radius_km") val radiusKm: Int? = null,
    @SerialName("coins_per_day") val coinsPerDay: Int = 0,
)
