/*
 * Sends a heartbeat call for the given live id and returns liveHeartbeat's response.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.LiveHeartbeatResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun TelmeTroApi.fetchLiveHeartbeat(id: Long): LiveHeartbeatResponse = liveHeartbeat(id)
