package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

/** Response holding a single comment: `{ comment }`. */
@Serializable
data class PostCommentResponse(val comment: PostCommentDto)
