/*
 * Suspends on repository.suggestedChannels, always passing the fixed argument 1, returning its
 * result.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.api.SuggestedChannelsResponse

suspend fun HomeViewModel.fetchSuggested(): ApiResult<SuggestedChannelsResponse> = repository.suggestedChannels(1)
