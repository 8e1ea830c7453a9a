/*
 * Suspends on repository.hosts() and hands its ApiResult back unchanged.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.api.HostsResponse

suspend fun HomeViewModel.fetchHosts(): ApiResult<HostsResponse> = repository.hosts()
