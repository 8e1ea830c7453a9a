/*
 * Requests the agent's withdrawals list from the API and returns the response without changes.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.AgentWithdrawalsResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun agentWithdrawals(api: TelmeTroApi): AgentWithdrawalsResponse {
    return api.agentWithdrawals()
}
