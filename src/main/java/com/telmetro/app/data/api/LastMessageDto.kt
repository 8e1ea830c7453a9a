package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Last message of a chat thread. */
@Serializable
data class LastMessageDto(
    @SerialName("preview")     val preview: String = "",
    @SerialName("is_mine")     val isMine: Boolean = false,
    @SerialName("created_at")  val createdAt: String? = null,
)
