package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A Google ID token; the profile fields are null until the server asks for them. */
@Serializable
data class GoogleLoginRequest(
    @SerialName("id_token") val idToken: String,
    @SerialName("device_id") val deviceId: String,
    @SerialName("device_model") val deviceModel: String?,
    val name: String?,
    @SerialName("date_of_birth") val dateOfBirth: String?,
    val gender: String?,
    val country: String?,
    val language: String?,
)
