/*
 * Carries one plan decoded from JSON, where only code and name are required.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The snake_case JSON keys map to durationDays and isCurrent.
 */
@Serializable
data class PlanDto(
    val code: String,
    val name: String,
    val price: String = "",
    @SerialName("duration_days") val durationDays: Int = 30,
    val features: List<String> = emptyList(),
    @SerialName("is_current") val isCurrent: Boolean = false
)
