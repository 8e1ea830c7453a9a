package com.telmetro.app.data

import com.telmetro.app.data.api.LiveCommentRequest
import com.telmetro.app.data.api.LiveCommentResponse
import com.telmetro.app.data.api.TelmeTroApi

// Comment on a live.
internal suspend fun commentOnLiveCall(api: TelmeTroApi, id: Long, body: String): LiveCommentResponse =
    api.commentOnLive(id, LiveCommentRequest(body))
