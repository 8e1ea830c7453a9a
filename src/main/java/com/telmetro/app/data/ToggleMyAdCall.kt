/*
 * Defers toggleMyAd for id until invoked with an API.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.MyAdResponse
import com.telmetro.app.data.api.TelmeTroApi

internal class ToggleMyAdCall(private val id: Long):
    suspend (TelmeTroApi) -> MyAdResponse {
    /**
     * Reinvoking calls toggleMyAd again.
     */
    override suspend fun invoke(api: TelmeTroApi) = api.toggleMyAd(id)
}
