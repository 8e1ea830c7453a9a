/*
 * Requests one page of agent commissions from the API, passing the page number through without
 * checks.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.AgentCommissionsResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun agentCommissionsCall(api: TelmeTroApi, page: Int): AgentCommissionsResponse {
    return api.agentCommissions(page)
}
