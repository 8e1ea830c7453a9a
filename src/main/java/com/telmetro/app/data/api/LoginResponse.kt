/*
 * Models a login reply for kotlinx.serialization; "otp_required" maps to otpRequired, and missing
 * keys default to false or null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    @SerialName("otp_required")
    val otpRequired: Boolean = false,
    val email: String? = null,
    val token: String? = null,
    val user: UserDto? = null
)
