/*
 * Serializable photo entry: url is required, while thumb_url maps to thumbUrl and defaults to
 * null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PersonPhotoDto(
    val url: String,
    @SerialName("thumb_url") val thumbUrl: String? = null,
)
