package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Password sign-in; login is an email, mobile or account number. */
@Serializable
data class LoginRequest(
    val login: String,
    val password: String,
    @SerialName("device_id") val deviceId: String,
    @SerialName("device_name") val deviceName: String?,
)
