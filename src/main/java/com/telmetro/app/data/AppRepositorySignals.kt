/*
 * Wraps fetching a call's signals as a suspend lambda; id, callToken and after are passed through
 * unchanged.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.SignalsResponse

fun signalsCall(id: String, callToken: String, after: Long): suspend (TelmeTroApi) -> SignalsResponse = { api: TelmeTroApi -> api.signals(id, callToken, after) }
