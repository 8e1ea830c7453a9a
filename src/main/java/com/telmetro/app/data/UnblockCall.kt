/*
 * Defers unblocking userId until invoked with a TelmeTroApi.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.MessageResponse
import com.telmetro.app.data.api.TelmeTroApi

internal class UnblockCall(private val userId: Long):
    suspend (TelmeTroApi) -> MessageResponse {
    /**
     * Invoking it twice calls unblock twice.
     */
    override suspend fun invoke(api: TelmeTroApi) = api.unblock(userId)
}
