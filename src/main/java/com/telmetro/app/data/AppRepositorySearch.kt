/*
 * Passes the query to the API as given, without trimming, and returns its search response.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.SearchResponse

internal suspend fun search(api: TelmeTroApi, query: String): SearchResponse {
    return api.search(query)
}
