/*
 * Holds one earnings period: money as currency-formatted strings, and calls and talk time as
 * integer seconds.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent JSON keys default to zero amounts and counts.
 */
@Serializable
data class EarningsPeriodDto(
    val earned: String = "$0.00",
    @SerialName("from_calls") val fromCalls: String = "$0.00",
    @SerialName("from_gifts") val fromGifts: String = "$0.00",
    val calls: Int = 0,
    @SerialName("talk_time_seconds") val talkTimeSeconds: Int = 0,
)
