/*
 * Holds one attachment decoded by kotlinx.serialization; only url is required, and missing
 * optional keys decode as null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AttachmentDto(
    val url: String,
    val mime: String? = null,
    @SerialName("duration_seconds") val durationSeconds: Int? = null,
    val name: String? = null,
    @SerialName("size_bytes") val sizeBytes: Long? = null,
)
