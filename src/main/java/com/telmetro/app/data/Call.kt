/*
 * Fetches the call with the given string id from the API and returns it.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.CallResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun call(api: TelmeTroApi, id: String): CallResponse {
    return api.call(id)
}
