/*
 * Host earnings screen state: loading flag, fetched response, error message.
 */
package com.telmetro.app.ui.host

import com.telmetro.app.data.api.HostEarningsResponse

data class HostEarningsUiState(
    val loading: Boolean = true,
    val data: HostEarningsResponse? = null,
    val error: String? = null,
)
