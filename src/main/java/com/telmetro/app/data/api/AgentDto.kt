/*
 * Holds one agent record decoded from JSON with kotlinx.serialization, mapping snake_case keys
 * onto Kotlin properties.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and name must appear in the payload; any other missing key takes the default shown here.
 */
@Serializable
data class AgentDto(
    val id: Long,
    val name: String,
    val email: String = "",
    val code: String? = null,
    @SerialName("commission_percent") val commissionPercent: Int = 0,
    val hosts: Int = 0,
    @SerialName("hosts_online") val hostsOnline: Int = 0,
    val commission: AgentCommissionSummaryDto = AgentCommissionSummaryDto(),
)
