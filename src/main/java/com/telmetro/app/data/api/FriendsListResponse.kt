package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

/** Accepted friends and the pending requests each way. */
@Serializable
data class FriendsListResponse(
    val friends: List<BriefPersonDto> = emptyList(),
    val incoming: List<FriendRequestDto> = emptyList(),
    val outgoing: List<FriendRequestDto> = emptyList(),
)
