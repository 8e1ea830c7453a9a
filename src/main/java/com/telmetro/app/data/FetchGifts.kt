/*
 * Returns the API's gifts response, delegating with no arguments or processing.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.GiftsResponse
import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.fetchGifts(): GiftsResponse {
    return gifts()
}
