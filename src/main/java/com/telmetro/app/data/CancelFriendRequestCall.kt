package com.telmetro.app.data

import com.telmetro.app.data.api.FriendRequestResponse
import com.telmetro.app.data.api.TelmeTroApi

// Cancels a friend request.
internal suspend fun cancelFriendRequestCall(api: TelmeTroApi, id: Long): FriendRequestResponse = api.cancelFriendRequest(id)
