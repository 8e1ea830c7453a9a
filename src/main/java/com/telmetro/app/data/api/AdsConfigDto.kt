package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Ads configuration. Off by default. */
@Serializable
data class AdsConfigDto(
    val enabled: Boolean = false,
    @SerialName("banner_unit_id") val bannerUnitId: String = "",
    @SerialName("max_ads_in_feed") val maxAdsInFeed: Int = 0,
)
