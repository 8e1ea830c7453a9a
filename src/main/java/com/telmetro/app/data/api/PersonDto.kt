package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A full profile as discover and the profile sheets show it. */
@Serializable
data class PersonDto(
    val id: Long,
    val name: String = "",
    val photos: List<PersonPhotoDto> = emptyList(),
    @SerialName("friendship_status") val friendshipStatus: String? = null,
    /** The request this person sent the viewer, while it waits for an answer. */
    @SerialName("friend_request_id") val friendRequestId: Long? = null,
)
