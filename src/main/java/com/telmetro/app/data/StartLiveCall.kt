/*
 * Captures title and channel id, and on invocation with an API calls startLive with them.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.LiveStartRequest
import com.telmetro.app.data.api.LiveStartResponse
import com.telmetro.app.data.api.TelmeTroApi

// A blank title is sent as null.
internal class StartLiveCall(private val title: String?, private val channelId: Long?):
    suspend (TelmeTroApi) -> LiveStartResponse {
    /**
     * A null title stays null; channelId is forwarded unchanged.
     */
    override suspend fun invoke(api: TelmeTroApi) =
        api.startLive(LiveStartRequest(title?.ifBlank { null }, channelId))
}
