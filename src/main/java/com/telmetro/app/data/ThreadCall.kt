/*
 * Defers fetching thread id until given an API.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.ThreadResponse

internal class ThreadCall(private val id: Long, private val afterId: Long?, private val beforeId: Long?, private val since: String?):
    suspend (TelmeTroApi) -> ThreadResponse {
    /**
     * afterId, beforeId and since pass through as given, nulls included, with no cross-check.
     */
    override suspend fun invoke(api: TelmeTroApi) = api.thread(id, afterId, beforeId, since)
}
