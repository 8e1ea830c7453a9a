/*
 * Serializable wrapper that holds one AgentWithdrawalDto under the key withdrawal for
 * kotlinx.serialization.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AgentWithdrawalCreatedResponse(
  val withdrawal: AgentWithdrawalDto
)
