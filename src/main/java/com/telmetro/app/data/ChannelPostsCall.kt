package com.telmetro.app.data

import com.telmetro.app.data.api.PostsFeedResponse
import com.telmetro.app.data.api.TelmeTroApi

// A channel's own feed.
internal suspend fun channelPostsCall(api: TelmeTroApi, id: Long, page: Int): PostsFeedResponse =
    api.channelPosts(id, page)
