/*
 * Holds a KYC response decoded with kotlinx.serialization; every property has a default, so absent
 * JSON keys still decode.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KycDto(
    val allowed: Boolean = true,
    val message: String? = null,
    val status: String = "none",
    @SerialName("can_withdraw") val canWithdraw: Boolean = false,
    @SerialName("review_note") val reviewNote: String? = null,
    val accounts: List<KycAccountDto> = emptyList(),
    val submission: KycSubmissionDto? = null,
)
