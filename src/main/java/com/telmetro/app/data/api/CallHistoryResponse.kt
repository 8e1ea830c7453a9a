/*
 * Decoded body of one call-history page: totals, call records, and the next page number, left null
 * when absent.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key still decodes.
 */
@Serializable
data class CallHistoryResponse(
    val summary: CallHistorySummaryDto = CallHistorySummaryDto(),
    val calls: List<CallRecordDto> = emptyList(),
    @SerialName("next_page") val nextPage: Int? = null,
)
