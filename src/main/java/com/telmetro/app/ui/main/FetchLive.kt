/*
 * Suspends on repository.liveNow() and hands its ApiResult back unchanged.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.api.LiveListResponse

suspend fun HomeViewModel.fetchLive(): ApiResult<LiveListResponse> = repository.liveNow()
