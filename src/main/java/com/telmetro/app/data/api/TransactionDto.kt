/*
 * Holds one transaction decoded from JSON by kotlinx.serialization, mapping snake_case keys to
 * properties and filling absent fields with defaults.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, type and title must be present; a missing direction decodes as debit, and a missing
 * status decodes as completed.
 */
@Serializable
data class TransactionDto(
    val id: String,
    val type: String,
    val title: String,
    val description: String? = null,
    val amount: String = "",
    val direction: String = "debit",
    @SerialName("is_earning") val isEarning: Boolean = false,
    val status: String = "completed",
    @SerialName("created_at") val createdAt: String? = null,
)
