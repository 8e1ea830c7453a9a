package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ─── Reporting ──────────────────────────────────────────────
@Serializable
data class ReportRequest(
    @SerialName("user_id") val userId: Long,
    val reason: String,
    val description: String? = null,
    @SerialName("conversation_id") val conversationId: Long? = null,
    @SerialName("message_id")      val messageId: Long? = null,
    val block: Boolean = false,
)
