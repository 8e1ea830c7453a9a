/*
 * Asks the API to unmatch the given match id, returning its response.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.UnmatchResponse

suspend fun unmatchCall(api: TelmeTroApi, matchId: Long): UnmatchResponse =
    api.unmatch(matchId)
