/*
 * Maps snake_case billing keys onto camelCase properties for kotlinx.serialization decoding.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so missing keys decode as false, null or zero.
 */
@Serializable
data class BillingDto(
    @SerialName("low_balance") val lowBalance: Boolean = false,
    @SerialName("grace_seconds_left") val graceSecondsLeft: Int? = null,
    @SerialName("seconds_until_next_charge") val secondsUntilNextCharge: Int? = null,
    @SerialName("should_end") val shouldEnd: Boolean = false,
    @SerialName("free_seconds_left") val freeSecondsLeft: Int = 0,
)
