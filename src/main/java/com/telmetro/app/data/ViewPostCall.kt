/*
 * Calls the API's post-view endpoint with the post id and returns its response unchanged.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.PostViewResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun viewPostCall(api: TelmeTroApi, postId: Long): PostViewResponse =
    api.viewPost(postId)
