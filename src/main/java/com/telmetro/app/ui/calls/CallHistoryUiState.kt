/*
 * Screen state for paged call history: it starts out loading and holds the summary, the
 * accumulated calls, the next page number and any error.
 */
package com.telmetro.app.ui.calls

import com.telmetro.app.data.api.CallHistorySummaryDto
import com.telmetro.app.data.api.CallRecordDto

data class CallHistoryUiState(
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val summary: CallHistorySummaryDto? = null,
    val calls: List<CallRecordDto> = emptyList(),
    val nextPage: Int? = null,
    val error: String? = null,
)
