/*
 * Describes one advertisement decoded from JSON by kotlinx.serialization, with snake_case keys
 * mapped onto Kotlin properties.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, media_url and target_url must be present when decoding; any other missing key takes its
 * default, so a missing media_type becomes "image".
 */
@Serializable
data class AdDto(
    val id: Long,
    val advertiser: String = "",
    val headline: String? = null,
    val body: String? = null,
    @SerialName("media_type") val mediaType: String = "image",
    @SerialName("media_url") val mediaUrl: String,
    @SerialName("cover_url") val coverUrl: String? = null,
    @SerialName("cta_label") val ctaLabel: String = "Learn more",
    @SerialName("target_url") val targetUrl: String,
)
