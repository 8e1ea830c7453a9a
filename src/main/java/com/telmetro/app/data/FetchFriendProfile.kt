/*
 * Loads one friend's profile by passing its id straight to friendProfile.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.FriendProfileResponse
import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.fetchFriendProfile(id: Long): FriendProfileResponse {
    return friendProfile(id)
}
