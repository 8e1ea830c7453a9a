/*
 * Decodes a page of agent commissions; an omitted list becomes empty and an omitted next_page
 * becomes null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentCommissionsResponse(
    val commissions: List<AgentCommissionDto> = emptyList(),
    @SerialName("next_page") val nextPage: Int? = null,
)
