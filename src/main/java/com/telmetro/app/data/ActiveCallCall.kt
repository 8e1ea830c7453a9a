/*
 * Fetches the current call from the API and returns the response as is.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.CallResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun activeCallCall(api: TelmeTroApi): CallResponse {
    return api.activeCall()
}
