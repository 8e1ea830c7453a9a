/*
 * Passes a reel id directly to likeReel and returns its ReelLikeResponse.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.ReelLikeResponse

internal suspend fun TelmeTroApi.fetchLikeReel(id: Long): ReelLikeResponse = likeReel(id)
