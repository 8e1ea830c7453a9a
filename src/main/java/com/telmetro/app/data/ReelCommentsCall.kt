/*
 * Fetches one page of comments for a reel by its id.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi

internal class ReelCommentsCall(private val id: Long, private val page: Int) {
    suspend operator fun invoke(api: TelmeTroApi) = api.reelComments(id, page)
}
