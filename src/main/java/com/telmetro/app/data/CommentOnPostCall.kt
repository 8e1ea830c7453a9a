package com.telmetro.app.data

import com.telmetro.app.data.api.PostCommentRequest
import com.telmetro.app.data.api.PostCommentResponse
import com.telmetro.app.data.api.TelmeTroApi

// Comment on a post.
internal suspend fun commentOnPostCall(api: TelmeTroApi, id: Long, body: String): PostCommentResponse =
    api.commentOnPost(id, PostCommentRequest(body))
