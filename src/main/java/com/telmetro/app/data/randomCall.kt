/*
 * Asks for a random call by wrapping the given type string in a RandomCallRequest.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.CallResponse
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.RandomCallRequest

suspend fun TelmeTroApi.randomCall(type: String): CallResponse =
    randomCall(RandomCallRequest(type))
