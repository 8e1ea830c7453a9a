package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One row in the agent commission report, covering a single call.
 */
@Serializable
data class AgentCommissionDto(
    val id: Long,
    val host: AgentCommissionHostDto = AgentCommissionHostDto(),
    @SerialName("call_type") val callType: String? = null,
    @SerialName("started_at") val startedAt: String? = null,
    @SerialName("duration_seconds") val durationSeconds: Int = 0,
    @SerialName("host_earned") val hostEarned: String = "",
    val percent: Int = 0,
    val commission: String = "",
)
