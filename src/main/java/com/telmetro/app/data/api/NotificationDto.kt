package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One inbox entry; [refId] points at what it is about (post, match, request…). */
@Serializable
data class NotificationDto(
    val id: Long,
    val type: String = "",
    val text: String = "",
    val actor: BriefPersonDto? = null,
    @SerialName("ref_id") val refId: Long? = null,
    val read: Boolean = false,
    @SerialName("created_at") val createdAt: String? = null,
)
