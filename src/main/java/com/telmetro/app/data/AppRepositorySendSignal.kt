/*
 * Wraps posting a call signal as a suspend lambda that runs only when given a TelmeTroApi.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.SignalCreatedResponse
import com.telmetro.app.data.api.SignalRequest
import kotlinx.serialization.json.JsonObject

/**
 * Only type and payload go in the request body; id and callToken are passed as separate arguments.
 */
fun sendSignalCall(
    id: String,
    callToken: String,
    type: String,
    payload: JsonObject
): suspend (TelmeTroApi) -> SignalCreatedResponse = { api: TelmeTroApi ->
    api.sendSignal(id, callToken, SignalRequest(type, payload))
}
