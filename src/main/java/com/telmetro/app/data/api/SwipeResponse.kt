/*
 * Decodes a reply in which every key may be absent: matched falls back to false, match_id to null
 * and limits to a default LimitsDto.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SwipeResponse(
    val matched: Boolean = false,
    @SerialName("match_id") val matchId: Long? = null,
    val limits: LimitsDto = LimitsDto(),
)
