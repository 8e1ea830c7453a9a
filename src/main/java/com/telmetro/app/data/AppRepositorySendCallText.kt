/*
 * Sends text for a call: the call ID goes as its own argument, and the text is wrapped in a
 * request body.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.CallTextRequest
import com.telmetro.app.data.api.CallTextResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun sendCallText(api: TelmeTroApi, callId: String, text: String): CallTextResponse =
    api.sendCallText(callId, CallTextRequest(text))
