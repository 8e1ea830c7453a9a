package com.telmetro.app.data

import com.telmetro.app.data.api.MessageResponse
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.VerifyEmailRequest

/**
 * The code is sent untrimmed, unlike the login OTP call.
 */
internal suspend fun verifyEmailCall(api: TelmeTroApi, email: String, code: String): MessageResponse =
    api.verifyEmail(VerifyEmailRequest(email = email, code = code))
