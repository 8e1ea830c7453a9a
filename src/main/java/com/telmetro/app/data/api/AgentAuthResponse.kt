/*
 * Serializable response pairing a token string with an AgentDto; decoding fails if either field is
 * missing.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AgentAuthResponse(
    val token: String,
    val agent: AgentDto,
)
