/*
 * Requests an email one-time code for the given address, sent as entered.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.EmailOtpRequest
import com.telmetro.app.data.api.TelmeTroApi

internal class RequestEmailOtpCall(private val email: String) {
    suspend operator fun invoke(api: TelmeTroApi) = api.requestEmailOtp(EmailOtpRequest(email))
}
