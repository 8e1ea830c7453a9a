package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A full profile as discover and the profile sheets show it. */
@Serializable
data class PersonDto(
    val id: Long,
    val name: String = "",
    val photos: List<PersonPhotoDto> = emptyList(),
    val age: Int? = null,
    val country: String? = null,
    val city: String? = null,
    val bio: String? = null,
    @SerialName("is_verified") val isVerified: Boolean = false,
    @SerialName("is_online") val isOnline: Boolean = false,
    /** Interest names, as the details screen labels them. */
    val interests: List<String> = emptyList(),
    /** Their latest reels, for the details screen. */
    val reels: List<ReelDto> = emptyList(),
    @SerialName("friendship_status") val friendshipStatus: String? = null,
    /** The request this person sent the viewer, while it waits for an answer. */
    @SerialName("friend_request_id") val friendRequestId: Long? = null,
)
