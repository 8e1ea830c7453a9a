/*
 * Defers a super-like for id with an optional message until given an API.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.SuperLikeRequest
import com.telmetro.app.data.api.SwipeResponse

internal class SuperLikeCall(private val id: Long, private val message: String?):
    suspend (TelmeTroApi) -> SwipeResponse {
    /**
     * SuperLikeRequest wraps only message; id is a separate argument.
     */
    override suspend fun invoke(api: TelmeTroApi) = api.superLike(id, SuperLikeRequest(message))
}
