/*
 * Wraps sending a location message as a suspend lambda, so nothing is sent until a caller runs it
 * with a TelmeTroApi.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.ChatMessageResponse
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.SendLocationRequest

/**
 * The message type is always "location"; label and replyToId may be null.
 */
fun sendLocationCall(
    conversationId: Long,
    clientId: String,
    latitude: Double,
    longitude: Double,
    label: String?,
    replyToId: Long?
): suspend (TelmeTroApi) -> ChatMessageResponse = { api: TelmeTroApi ->
    api.sendLocation(conversationId, SendLocationRequest(clientId, "location", latitude, longitude, label, replyToId))
}
