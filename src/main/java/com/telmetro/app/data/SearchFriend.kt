/*
 * Searches for a friend by account number, passing the string unchanged to friendSearch.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.FriendSearchResponse
import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.searchFriend(accountNumber: String): FriendSearchResponse {
    return friendSearch(accountNumber)
}
