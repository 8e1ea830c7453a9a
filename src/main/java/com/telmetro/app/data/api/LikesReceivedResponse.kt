/*
 * Decoded received-likes payload; absent JSON fields fall back to zero, false or an empty list.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LikesReceivedResponse(
    val count: Int = 0,
    @SerialName("can_see") val canSee: Boolean = false,
    val people: List<BriefPersonDto> = emptyList(),
)
