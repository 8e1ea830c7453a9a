package com.telmetro.app.data

import com.telmetro.app.data.api.CallResponse
import com.telmetro.app.data.api.TelmeTroApi

// Runs the given action on a call.
internal suspend fun callActionCall(api: TelmeTroApi, id: String, action: String): CallResponse = api.callAction(id, action)
