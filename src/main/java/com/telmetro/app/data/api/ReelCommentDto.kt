/*
 * Holds one reel comment decoded from JSON; user and created_at may be absent and then stay null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReelCommentDto(
    val id: Long,
    val body: String,
    val user: BriefPersonDto? = null,
    @SerialName("created_at") val createdAt: String? = null,
)
