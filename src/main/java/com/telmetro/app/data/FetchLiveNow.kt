/*
 * Wraps the liveNow call so code inside the module gets a LiveListResponse.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.LiveListResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun TelmeTroApi.fetchLiveNow(): LiveListResponse = liveNow()
