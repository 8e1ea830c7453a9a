package com.telmetro.app.data.api

import android.os.Build
import com.telmetro.app.data.api.FastLoginRequest
import com.telmetro.app.data.api.TelmeTroApi

/**
 * A null profile sends every profile field as null; name and country are trimmed, and device is
 * Build.MODEL.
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
