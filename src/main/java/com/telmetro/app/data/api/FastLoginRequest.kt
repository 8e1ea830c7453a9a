/*
 * Builds a fast-login body from the device key, the device id and an optional quick profile, then
 * sends it through fastLogin.
 */
package com.telmetro.app.data.api

import android.os.Build
import com.telmetro.app.data.QuickProfile
import com.telmetro.app.data.api.FastLoginRequest
import com.telmetro.app.data.api.TelmeTroApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The device field comes from Build.MODEL. Name and country are trimmed, while date of birth,
 * gender and language pass through as given. With a null profile, every profile field is sent as
 * null.
 */
suspend fun TelmeTroApi.fastLoginRequest(
    key: String,
    deviceId: String,
    profile: QuickProfile?,
) = fastLogin(
    FastLoginRequest(
        key = key,
        deviceId = deviceId,
        device = Build.MODEL,
        name = profile?.name?.trim(),
        dateOfBirth = profile?.dateOfBirth,
        gender = profile?.gender,
        country = profile?.country?.trim(),
        language = profile?.language,
    ),
)

/** Sign-in with this device's fast-login key; the profile fields are null until the server asks. */
@Serializable
data class FastLoginRequest(
    val key: String,
    @SerialName("device_id") val deviceId: String,
    val device: String?,
    val name: String?,
    @SerialName("date_of_birth") val dateOfBirth: String?,
    val gender: String?,
    val country: String?,
    val language: String?,
)
