package com.telmetro.app.data

import com.telmetro.app.data.api.FriendRequestResponse
import com.telmetro.app.data.api.TelmeTroApi

// Cancels a friend request.
internal suspend fun cancelFriendRequestOn(api: TelmeTroApi, id: Long): FriendRequestResponse = api.cancelFriendRequest(id)
