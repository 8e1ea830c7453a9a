/*
 * Holds authentication options decoded from JSON; absent keys take the declared defaults, so a
 * missing registration_enabled means true.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthOptionsResponse(
    @SerialName("registration_enabled") val registrationEnabled: Boolean = true,
    val google: GoogleOptionDto = GoogleOptionDto(),
    @SerialName("fast_login") val fastLogin: EnabledDto = EnabledDto(true),
)
