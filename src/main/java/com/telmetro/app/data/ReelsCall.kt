/*
 * Fetches one page of the reels feed from the API.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi

internal class ReelsCall(private val page: Int) {
    suspend operator fun invoke(api: TelmeTroApi) = api.reels(page)
}
