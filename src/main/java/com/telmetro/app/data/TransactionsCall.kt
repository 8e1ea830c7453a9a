/*
 * Defers a transactions fetch for one page until invoked with an API.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.TransactionsResponse

internal class TransactionsCall(private val page: Int):
    suspend (TelmeTroApi) -> TransactionsResponse {
    /**
     * Page passes through unchecked.
     */
    override suspend fun invoke(api: TelmeTroApi) = api.transactions(page)
}
