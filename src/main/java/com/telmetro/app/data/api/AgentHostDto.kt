/*
 * Holds one agent host record that kotlinx.serialization converts to and from JSON, mapping
 * snake_case keys to these properties.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and name must be present; any other missing key takes its default, so earnings and
 * commission are the text "$0.00" rather than numbers.
 */
@Serializable
data class AgentHostDto(
    val id: Long,
    @SerialName("account_number") val accountNumber: String? = null,
    val name: String,
    val email: String? = null,
    val mobile: String? = null,
    val country: String? = null,
    val status: String = "active",
    @SerialName("is_online") val isOnline: Boolean = false,
    val calls: Int = 0,
    @SerialName("host_earnings") val hostEarnings: String = "\$0.00",
    val commission: String = "\$0.00",
    @SerialName("created_at") val createdAt: String? = null
)
