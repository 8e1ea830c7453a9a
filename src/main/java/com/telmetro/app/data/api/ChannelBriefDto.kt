package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The channel a post or stream belongs to, with the viewer's relation to it. */
@Serializable
data class ChannelBriefDto(
    val id: Long,
    val name: String,
    @SerialName("photo_url") val photoUrl: String? = null,
    @SerialName("is_owner") val isOwner: Boolean = false,
    val following: Boolean = false,
)
