/*
 * Passes the add-host request to the API as given and returns the resulting agent host response.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.AddHostRequest
import com.telmetro.app.data.api.AgentHostResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun addAgentHostCall(api: TelmeTroApi, request: AddHostRequest): AgentHostResponse {
    return api.addAgentHost(request)
}
