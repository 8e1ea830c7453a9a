/*
 * Decodes a JSON thread payload with kotlinx.serialization: the conversation plus its messages,
 * deleted ids, the other side's delivered and read ids, and typing and paging flags.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys other than conversation fall back to empty lists, zero ids, false and null.
 */
@Serializable
data class ThreadResponse(
    val conversation: ThreadConversationDto,
    val messages: List<MessageDto> = emptyList(),
    @SerialName("deleted_ids") val deletedIds: List<Long> = emptyList(),
    @SerialName("other_delivered_id") val otherDeliveredId: Long = 0,
    @SerialName("other_read_id") val otherReadId: Long = 0,
    val typing: Boolean = false,
    @SerialName("has_more") val hasMore: Boolean = false,
    @SerialName("server_time") val serverTime: String? = null,
)
