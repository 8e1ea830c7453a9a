/*
 * Holds one advertisement record as decoded from or encoded to JSON with kotlinx.serialization,
 * pairing its content, pricing, review state, schedule and counters.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MyAdDto(
    val id: Long,
    val advertiser: String = "",
    val headline: String? = null,
    val body: String? = null,
    @SerialName("media_type") val mediaType: String = "image",
    @SerialName("cover_url") val coverUrl: String? = null,
    @SerialName("cta_label") val ctaLabel: String = "",
    @SerialName("target_url") val targetUrl: String = "",
    val area: String = "",
    val days: Int? = null,
    @SerialName("price_coins") val priceCoins: Int = 0,
    val state: String = "",
    @SerialName("reject_reason") val rejectReason: String? = null,
    val refunded: Boolean = false,
    @SerialName("starts_on") val startsOn: String? = null,
    @SerialName("ends_on") val endsOn: String? = null,
    val impressions: Long = 0,
    val clicks: Long = 0,
)
