/*
 * Describes one call record decoded from JSON by kotlinx.serialization, mapping snake_case keys
 * onto Kotlin properties.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, type, status and role lack defaults, so decoding fails if any of them is missing; an
 * absent key for any other field takes its default, such as billingIntervalSeconds 60 or
 * freeSeconds 0.
 */
@Serializable
data class CallDto(
    val id: String,
    val type: String,
    val status: String,
    val role: String,
    @SerialName("other_user") val otherUser: OtherUserDto = OtherUserDto(),
    @SerialName("is_paid") val isPaid: Boolean = false,
    @SerialName("you_pay") val youPay: Boolean? = null,
    @SerialName("rate_per_minute") val ratePerMinute: MoneyDto? = null,
    val rate: MoneyDto? = null,
    @SerialName("billing_interval_seconds") val billingIntervalSeconds: Int = 60,
    @SerialName("free_seconds") val freeSeconds: Int = 0,
    @SerialName("end_reason") val endReason: String? = null,
    @SerialName("duration_seconds") val durationSeconds: Int = 0,
    val charged: MoneyDto? = null,
    val earned: MoneyDto? = null,
    @SerialName("call_token") val callToken: String? = null,
    val billing: BillingDto? = null,
)
