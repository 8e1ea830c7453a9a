package com.telmetro.app.data

import com.telmetro.app.data.api.KycDto
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.VerifyKycOtpRequest

/** Verifies the KYC OTP code. */
internal suspend fun verifyKycOtpCall(api: TelmeTroApi, code: String): KycDto =
    api.verifyKycOtp(VerifyKycOtpRequest(code))
