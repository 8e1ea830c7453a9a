package com.telmetro.app.data.api

import com.telmetro.app.data.api.ForgotPasswordRequest
import com.telmetro.app.data.api.TelmeTroApi

/**
 * Email is sent as given, without trimming; return type follows forgotPassword.
 */
suspend fun TelmeTroApi.forgotPasswordRequest(email: String) =
    forgotPassword(ForgotPasswordRequest(email = email))
