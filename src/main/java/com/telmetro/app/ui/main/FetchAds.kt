/*
 * Suspends on repository.adsConfig() and hands its ApiResult back unchanged.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.api.AdsConfigDto

suspend fun HomeViewModel.fetchAds(): ApiResult<AdsConfigDto> = repository.adsConfig()
