package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.ReelCommentRequest
import com.telmetro.app.data.api.ReelCommentResponse

// Comment on a reel.
internal suspend fun commentOnReelCall(api: TelmeTroApi, id: Long, body: String): ReelCommentResponse =
    api.commentOnReel(id, ReelCommentRequest(body))
