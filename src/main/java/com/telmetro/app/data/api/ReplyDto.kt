package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/// Compact reply preview.
@Serializable
data class ReplyDto(
    val id: Long,
    val preview: String = "",
    @SerialName("is_mine") val isMine: Boolean = false,
)
