/*
 * Remaining like and super-like allowances from snake_case keys; each is null when omitted or
 * null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LimitsDto(
    @SerialName("likes_left") val likesLeft: Int? = null,
    @SerialName("super_likes_left") val superLikesLeft: Int? = null,
)
