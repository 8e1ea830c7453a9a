/*
 * Asks the API to block the user with the given id, returning its message.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.MessageResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun block(api: TelmeTroApi, userId: Long): MessageResponse {
    return api.block(userId)
}
