/*
 * Holds a host's earnings as decoded by kotlinx.serialization: four period summaries, three
 * balance amounts and a hold-day count, with snake_case JSON keys mapped through SerialName.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a response missing any key still decodes instead of failing.
 */
@Serializable
data class HostEarningsResponse(
    val today: EarningsPeriodDto = EarningsPeriodDto(),
    @SerialName("last_7_days") val last7Days: EarningsPeriodDto = EarningsPeriodDto(),
    @SerialName("this_month") val thisMonth: EarningsPeriodDto = EarningsPeriodDto(),
    @SerialName("all_time") val allTime: EarningsPeriodDto = EarningsPeriodDto(),
    @SerialName("on_hold") val onHold: String = "",
    val withdrawable: String = "",
    @SerialName("in_progress") val inProgress: String = "",
    @SerialName("hold_days") val holdDays: Int = 0,
)
