/*
 * Serializes the comment text as a JSON object with a single body field.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ReelCommentRequest(
    val body: String,
)
