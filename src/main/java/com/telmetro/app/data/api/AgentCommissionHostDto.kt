/*
 * Host part of a commission row; missing JSON fields fall back to null or empty name.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AgentCommissionHostDto(
    val id: Long? = null,
    val name: String = "",
)
