/*
 * Serializable verification state, decoded with fallbacks.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when status or note is absent.
 */
@Serializable
data class VerificationDto(
    val status: String = "unverified",
    val note: String? = null
)
