/*
 * Suspends on repository.reels, always with fixed argument 1, returning its result.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.api.ReelsFeedResponse

suspend fun HomeViewModel.fetchReels(): ApiResult<ReelsFeedResponse> = repository.reels(1)
