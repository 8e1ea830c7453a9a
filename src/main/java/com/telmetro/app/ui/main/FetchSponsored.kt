/*
 * Suspends on repository.sponsoredAds, always with the literal "feed", returning its result.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.api.AdsFeedResponse

suspend fun HomeViewModel.fetchSponsored(): ApiResult<AdsFeedResponse> = repository.sponsoredAds("feed")
