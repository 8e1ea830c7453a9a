/*
 * Wraps starting a call to receiverId as a suspend lambda; type goes into StartCallRequest as
 * given, with no check here.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.CallResponse
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.StartCallRequest

fun startCallCall(receiverId: Long, type: String): suspend (TelmeTroApi) -> CallResponse = { api: TelmeTroApi -> api.startCall(StartCallRequest(receiverId, type)) }
