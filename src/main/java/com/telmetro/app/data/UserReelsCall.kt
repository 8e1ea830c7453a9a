/*
 * Fetches one user's reels feed, passing the id straight to the API.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.ReelsFeedResponse

internal suspend fun userReelsCall(api: TelmeTroApi, id: Long): ReelsFeedResponse =
    api.userReels(id)
