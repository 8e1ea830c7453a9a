/*
 * Requests the watch response for the live with the given id directly from the API.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.LiveWatchResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun watchLiveCall(api: TelmeTroApi, id: Long): LiveWatchResponse =
    api.watchLive(id)
