/*
 * Wraps fetching the sponsored ads for one placement as a suspend lambda that runs only when given
 * a TelmeTroApi.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.AdsFeedResponse
import com.telmetro.app.data.api.TelmeTroApi

fun sponsoredAdsCall(placement: String): suspend (TelmeTroApi) -> AdsFeedResponse = { api: TelmeTroApi -> api.sponsoredAds(placement) }
