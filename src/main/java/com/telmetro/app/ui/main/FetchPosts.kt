/*
 * Suspends on repository.posts, always with fixed argument 1, returning its result.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.api.PostsFeedResponse

suspend fun HomeViewModel.fetchPosts(): ApiResult<PostsFeedResponse> = repository.posts(1)
