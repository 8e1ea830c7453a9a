/*
 * Asks the API to log the agent out, returning its message response.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.MessageResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun agentLogout(api: TelmeTroApi): MessageResponse {
    return api.agentLogout()
}
