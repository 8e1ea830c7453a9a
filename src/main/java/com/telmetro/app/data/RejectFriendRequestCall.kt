/*
 * Rejects a friend request, identified by its id, through the API.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi

internal class RejectFriendRequestCall(private val id: Long) {
    suspend operator fun invoke(api: TelmeTroApi) = api.rejectFriendRequest(id)
}
