/*
 * Serializes to a JSON object whose only key is body, holding a string.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class LiveCommentRequest(val body: String)
