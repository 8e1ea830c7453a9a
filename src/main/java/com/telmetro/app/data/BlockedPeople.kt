/*
 * Fetches the list of blocked people from the API and returns the response as-is.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.BlockedPeopleResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun blockedPeople(api: TelmeTroApi): BlockedPeopleResponse {
    return api.blockedPeople()
}
