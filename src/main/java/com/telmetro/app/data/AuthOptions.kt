/*
 * Fetches the available authentication options from the API and returns them unchanged.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.AuthOptionsResponse
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun authOptions(api: TelmeTroApi): AuthOptionsResponse {
    return api.authOptions()
}
