/*
 * Verifies a login OTP: login and code are trimmed of surrounding whitespace, the device id is
 * passed as given, and the device name comes from Build.MODEL.
 */
package com.telmetro.app.data

import android.os.Build
import com.telmetro.app.data.api.AuthResponse
import com.telmetro.app.data.api.LoginVerifyOtpRequest
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun verifyLoginOtpCall(
    api: TelmeTroApi,
    login: String,
    code: String,
    deviceId: String,
): AuthResponse = api.loginVerifyOtp(
    LoginVerifyOtpRequest(
        login = login.trim(),
        code = code.trim(),
        deviceId = deviceId,
        deviceName = Build.MODEL,
    ),
)
