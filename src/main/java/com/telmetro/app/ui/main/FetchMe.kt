/*
 * Suspends on repository.me() and hands its ApiResult back unchanged.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.api.MeResponse

suspend fun HomeViewModel.fetchMe(): ApiResult<MeResponse> = repository.me()
