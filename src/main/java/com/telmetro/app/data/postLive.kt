/*
 * Sends the id with a LiveCaptionRequest whose caption is null when the given one is null or
 * blank, e.g. "  ".
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.LiveCaptionRequest
import com.telmetro.app.data.api.LivePostResponse
import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.postLive(id: Long, caption: String?): LivePostResponse =
    postLive(id, LiveCaptionRequest(caption?.ifBlank { null }))
