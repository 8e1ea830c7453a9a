/*
 * Loads one page of the posts feed for the given page number.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.PostsFeedResponse
import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.posts(page: Int): PostsFeedResponse =
    posts(page)
