package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

// ── Comments ──────────────────────────────────────────────────────────────────

/** Request body carrying the text of a new comment. */
@Serializable
data class PostCommentRequest(val body: String)
