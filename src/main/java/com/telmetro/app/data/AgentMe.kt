/*
 * Fetches the agent's own profile data from the API, returning it unchanged.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.AgentMeResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun agentMe(api: TelmeTroApi): AgentMeResponse {
    return api.agentMe()
}
