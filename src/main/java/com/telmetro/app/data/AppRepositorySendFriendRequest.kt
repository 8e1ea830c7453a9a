/*
 * Sends a friend request to the user with the given ID through the API and returns its response.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.FriendRequestResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun sendFriendRequest(api: TelmeTroApi, targetUserId: Long): FriendRequestResponse =
    api.sendFriendRequest(targetUserId)
