/*
 * Decoded JSON description of one photo, where omitted fields fall back to defaults.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing status reads as pending, and missing URLs or note read as null.
 */
@Serializable
data class PhotoDto(
    val id: Long,
    val status: String = "pending",
    @SerialName("is_primary") val isPrimary: Boolean = false,
    val url: String? = null,
    @SerialName("thumb_url") val thumbUrl: String? = null,
    val note: String? = null,
)
