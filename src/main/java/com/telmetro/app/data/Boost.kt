/*
 * Requests a boost from the API and returns the resulting membership response.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.BoostRequest
import com.telmetro.app.data.api.MembershipResponse
import com.telmetro.app.data.api.TelmeTroApi
import java.util.UUID

internal suspend fun boost(api: TelmeTroApi): MembershipResponse {
    // A new random UUID is made on every invocation, so repeated calls never share a clientId.
    return api.boost(BoostRequest(clientId = UUID.randomUUID().toString()))
}
