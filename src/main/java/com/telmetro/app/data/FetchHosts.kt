/*
 * Loads the hosts list by delegating directly to the API's hosts call.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.HostsResponse
import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.fetchHosts(): HostsResponse {
    return hosts()
}
