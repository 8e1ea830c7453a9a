/*
 * Holds one call-history record decoded from JSON, mapping snake_case keys onto Kotlin properties.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if id, type, status or role is missing; absent optional keys fall back to an
 * empty user, null, or a zero duration.
 */
@Serializable
data class CallRecordDto(
    val id: String,
    val type: String,
    val status: String,
    val role: String,
    @SerialName("other_user") val otherUser: CallRecordUserDto = CallRecordUserDto(),
    @SerialName("started_at") val startedAt: String? = null,
    @SerialName("duration_seconds") val durationSeconds: Int = 0,
    @SerialName("end_reason") val endReason: String? = null,
    val charged: String? = null,
    val earned: String? = null,
    val gifts: String? = null,
)
