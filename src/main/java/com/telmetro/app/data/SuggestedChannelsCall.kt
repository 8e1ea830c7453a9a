/*
 * Defers a suggested-channels fetch for one page until invoked with an API.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.SuggestedChannelsResponse

internal class SuggestedChannelsCall(private val page: Int):
    suspend (TelmeTroApi) -> SuggestedChannelsResponse {
    /**
     * Page is forwarded as given.
     */
    override suspend fun invoke(api: TelmeTroApi) = api.suggestedChannels(page)
}
