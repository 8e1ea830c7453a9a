/*
 * Decodes a JSON entry in which id is the only required key; a missing can_send decodes as false,
 * and the other fields decode as null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ThreadConversationDto(
    val id: Long,
    @SerialName("match_id") val matchId: Long? = null,
    val person: BriefPersonDto? = null,
    @SerialName("can_send") val canSend: Boolean = false,
    @SerialName("locked_reason") val lockedReason: String? = null,
)
