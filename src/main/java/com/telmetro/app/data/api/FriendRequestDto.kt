package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

/** A pending friend request; [person] is the other side (the sender of an incoming one). */
@Serializable
data class FriendRequestDto(val id: Long, val person: BriefPersonDto)
