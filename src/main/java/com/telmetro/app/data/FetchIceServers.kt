/*
 * Fetches the ICE server list from the API, adding nothing to the call.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.IceServersResponse
import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.fetchIceServers(): IceServersResponse {
    return iceServers()
}
