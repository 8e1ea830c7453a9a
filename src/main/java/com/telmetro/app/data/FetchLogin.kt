/*
 * Builds a LoginRequest from the user's input and sends it through the API's login call.
 */
package com.telmetro.app.data

import android.os.Build
import com.telmetro.app.data.api.LoginRequest
import com.telmetro.app.data.api.LoginResponse
import com.telmetro.app.data.api.TelmeTroApi

/**
 * Only the login string is trimmed, so surrounding spaces are dropped; password and deviceId go
 * through unchanged, and Build.MODEL adds the device model.
 */
internal suspend fun TelmeTroApi.fetchLogin(login: String, password: String, deviceId: String): LoginResponse =
    login(LoginRequest(login.trim(), password, deviceId, Build.MODEL))
