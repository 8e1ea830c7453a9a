/*
 * Requests one page of agent hosts, forwarding a null query to the API as null.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.AgentHostsResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun agentHostsCall(api: TelmeTroApi, page: Int, query: String?): AgentHostsResponse {
    return api.agentHosts(page, query)
}
