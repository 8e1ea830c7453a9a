/*
 * Call-history totals decoded from JSON, where spent and earned arrive as preformatted text.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode to zero counts or "$0.00" amounts.
 */
@Serializable
data class CallHistorySummaryDto(
    val calls: Int = 0,
    @SerialName("talk_time_seconds") val talkTimeSeconds: Int = 0,
    val spent: String = "$0.00",
    val earned: String = "$0.00",
)
