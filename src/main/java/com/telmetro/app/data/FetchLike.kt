/*
 * Passes the given id unchanged to the API's like call and returns its SwipeResponse.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.SwipeResponse

internal suspend fun TelmeTroApi.fetchLike(id: Long): SwipeResponse = like(id)
