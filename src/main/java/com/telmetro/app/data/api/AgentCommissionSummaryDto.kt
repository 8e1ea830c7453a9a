/*
 * Decodes an agent's commission totals as display-ready strings, and any field missing from the
 * payload defaults to "$0.00".
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentCommissionSummaryDto(
    val earned: String = "$0.00",
    val paid: String = "$0.00",
    val due: String = "$0.00",
    @SerialName("available_to_withdraw") val availableToWithdraw: String = "$0.00",
)
