/*
 * Asks the API to unfriend the given id, returning its response.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.UnfriendResponse

suspend fun unfriendCall(api: TelmeTroApi, id: Long): UnfriendResponse =
    api.unfriend(id)
