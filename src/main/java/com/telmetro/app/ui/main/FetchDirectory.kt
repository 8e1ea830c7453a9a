/*
 * Suspends on repository.friendDirectory, always passing the fixed argument 1, returning its
 * result.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.api.FriendDirectoryResponse

suspend fun HomeViewModel.fetchDirectory(): ApiResult<FriendDirectoryResponse> = repository.friendDirectory(1)
