/*
 * Loads the friends list by delegating to the API's friends call.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.FriendsListResponse
import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.fetchFriends(): FriendsListResponse {
    return friends()
}
