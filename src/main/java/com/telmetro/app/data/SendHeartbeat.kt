/*
 * Sends a presence heartbeat, wrapping the given status string in a PresenceRequest.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.PresenceRequest
import com.telmetro.app.data.api.PresenceResponse
import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.sendHeartbeat(status: String): PresenceResponse {
    return heartbeat(PresenceRequest(status))
}
