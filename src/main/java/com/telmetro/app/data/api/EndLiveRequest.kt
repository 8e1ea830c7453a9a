/*
 * Calls endLive with the given id and returns its result unchanged.
 */
package com.telmetro.app.data.api

import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.endLiveRequest(id: Long) = endLive(id)
