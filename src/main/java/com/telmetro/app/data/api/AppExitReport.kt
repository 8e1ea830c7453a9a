package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One crash, native crash or ANR, as CrashReporter uploads it; occurredAt is an ISO instant. */
@Serializable
data class AppExitReport(
    val reason: String,
    val description: String?,
    val trace: String?,
    @SerialName("occurred_at") val occurredAt: String?,
    @SerialName("app_version") val appVersion: String,
    val device: String,
    @SerialName("android_version") val androidVersion: Int,
)
