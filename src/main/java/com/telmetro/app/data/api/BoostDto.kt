/*
 * Decodes boost details from JSON, mapping snake_case keys to camelCase properties and filling
 * defaults for absent fields.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoostDto(
    val price: String = "",
    @SerialName("included_in_plan") val includedInPlan: Boolean = false,
    val minutes: Int = 30,
    @SerialName("active_until") val activeUntil: String? = null,
)
