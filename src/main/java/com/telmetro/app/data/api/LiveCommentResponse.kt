/*
 * Decodes a JSON object that wraps one LiveCommentDto under the comment key.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class LiveCommentResponse(val comment: LiveCommentDto)
