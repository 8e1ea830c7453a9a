/*
 * Models a one-time-code login check for serialization, with device fields under snake_case keys;
 * deviceName may be null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginVerifyOtpRequest(
    val login: String,
    val code: String,
    @SerialName("device_id")
    val deviceId: String,
    @SerialName("device_name")
    val deviceName: String?
)
