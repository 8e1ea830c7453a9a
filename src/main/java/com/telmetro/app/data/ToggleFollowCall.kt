/*
 * Defers a toggleFollow call for userId until invoked with a TelmeTroApi.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.FollowResponse
import com.telmetro.app.data.api.TelmeTroApi

internal class ToggleFollowCall(private val userId: Long): suspend (TelmeTroApi) -> FollowResponse {
    /**
     * Each invocation calls toggleFollow again.
     */
    override suspend fun invoke(api: TelmeTroApi) = api.toggleFollow(userId)
}
