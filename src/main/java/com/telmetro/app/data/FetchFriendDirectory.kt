/*
 * Fetches one page of the friend directory, passing the page number unchanged.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.FriendDirectoryResponse
import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.fetchFriendDirectory(page: Int): FriendDirectoryResponse {
    return friendDirectory(page)
}
