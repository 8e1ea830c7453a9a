package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Lightweight user summary. Only [id] is required; every other field falls back
 * to its default when absent.
 */
@Serializable
data class BriefPersonDto(
    val id: Long,
    val name: String = "",
    val age: Int? = null,
    val country: String? = null,
    @SerialName("photo_url") val photoUrl: String? = null,
    @SerialName("is_verified") val isVerified: Boolean = false,
    @SerialName("is_online") val isOnline: Boolean = false,
    @SerialName("is_host") val isHost: Boolean = false,
    @SerialName("super_like") val superLike: Boolean = false,
    @SerialName("account_number") val accountNumber: String? = null,
    @SerialName("friendship_status") val friendshipStatus: String? = null,
    @SerialName("is_new") val isNew: Boolean = false,
    @SerialName("mutual_friends_count") val mutualFriendsCount: Int = 0,
    /** Whether the viewer follows this person; null when not reported. */
    val following: Boolean? = null,
)
