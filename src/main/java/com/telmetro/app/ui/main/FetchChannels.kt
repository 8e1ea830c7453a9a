/*
 * Suspends on repository.myChannels() and hands its ApiResult back unchanged.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.api.MyChannelsResponse

suspend fun HomeViewModel.fetchChannels(): ApiResult<MyChannelsResponse> = repository.myChannels()
