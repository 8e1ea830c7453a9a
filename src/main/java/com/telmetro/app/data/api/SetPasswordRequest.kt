/*
 * Carries a password and its repeated confirmation, serialized under the keys password and
 * password_confirmation.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SetPasswordRequest(
    @SerialName("password") val password: String,
    @SerialName("password_confirmation") val passwordConfirmation: String
)
