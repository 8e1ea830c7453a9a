/*
 * Serializes registration fields, renaming the date of birth and device fields to snake_case keys.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nullable fields have no defaults, so each must be passed, even as null.
 */
@Serializable
data class RegisterRequest(
    val name: String,
    val mobile: String?,
    val email: String?,
    val password: String,
    @SerialName("date_of_birth") val dateOfBirth: String,
    val gender: String,
    val country: String,
    val language: String?,
    @SerialName("device_id") val deviceId: String,
    @SerialName("device_name") val deviceName: String?
)
