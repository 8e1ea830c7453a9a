/*
 * Requests live comments for an id, passing the after value through to liveComments unchanged.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.LiveCommentsResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun TelmeTroApi.fetchLiveComments(id: Long, after: Long): LiveCommentsResponse = liveComments(id, after)
