/*
 * Accepts the friend request with the given id through the API and returns its response unchanged.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.FriendRequestResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun acceptFriendRequestCall(api: TelmeTroApi, id: Long): FriendRequestResponse {
    return api.acceptFriendRequest(id)
}
