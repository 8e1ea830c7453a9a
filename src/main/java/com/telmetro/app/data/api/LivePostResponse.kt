/*
 * Serializable reply with a posted flag (false if absent) and optional post_id.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LivePostResponse(
    val posted: Boolean = false,
    @SerialName("post_id") val postId: Long? = null,
)
