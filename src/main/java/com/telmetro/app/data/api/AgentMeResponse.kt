/*
 * Serializable wrapper that holds one AgentDto under the key agent for kotlinx.serialization.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AgentMeResponse(
  val agent: AgentDto
)
