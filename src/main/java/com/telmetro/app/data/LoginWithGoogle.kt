/*
 * Signs in with a Google ID token, sending device details and optional profile fields in one
 * request.
 */
package com.telmetro.app.data

import android.os.Build
import com.telmetro.app.data.api.AuthResponse
import com.telmetro.app.data.api.GoogleLoginRequest
import com.telmetro.app.data.api.TelmeTroApi

suspend fun TelmeTroApi.loginWithGoogle(
    idToken: String,
    deviceId: String,
    profile: QuickProfile?,
): AuthResponse {
    // With a null profile, every profile field is null, and only name and country are trimmed.
    return googleLogin(
        GoogleLoginRequest(
            idToken = idToken,
            deviceId = deviceId,
            deviceModel = Build.MODEL,
            name = profile?.name?.trim(),
            dateOfBirth = profile?.dateOfBirth,
            gender = profile?.gender,
            country = profile?.country?.trim(),
            language = profile?.language,
        )
    )
}
