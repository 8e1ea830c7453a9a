/*
 * Serializable plan record; the expiry is read from the key expires_at and becomes null when that
 * key is absent.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CurrentPlanDto(
    val code: String,
    val name: String,
    @SerialName("expires_at") val expiresAt: String? = null,
)
