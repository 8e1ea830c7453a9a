/*
 * Holds one immutable snapshot of agent screen data, grouped into Hosts, Commission and Account
 * fields.
 */
package com.telmetro.app.ui.agent

import com.telmetro.app.data.api.AgentCommissionDto
import com.telmetro.app.data.api.AgentDto
import com.telmetro.app.data.api.AgentHostDto
import com.telmetro.app.data.api.AgentWithdrawalsResponse

/**
 * Every field has a default, so AgentUiState() is a valid start; both list loading flags begin
 * true, while signingIn and working begin false.
 */
data class AgentUiState(
    val agent: AgentDto? = null,
    // Hosts
    val hosts: List<AgentHostDto> = emptyList(),
    val hostsNextPage: Int? = null,
    val loadingHosts: Boolean = true,
    val query: String = "",
    // Commission
    val commissions: List<AgentCommissionDto> = emptyList(),
    val commissionsNextPage: Int? = null,
    val loadingCommissions: Boolean = true,
    val withdrawals: AgentWithdrawalsResponse? = null,
    // Account
    val signingIn: Boolean = false,
    val working: Boolean = false,
    val message: String? = null,
    val googleClientId: String? = null,
)
