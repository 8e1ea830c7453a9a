package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The latest release; downloads maps an ABI name, or "universal", to its APK link. */
@Serializable
data class AppUpdateDto(
    @SerialName("version_code") val versionCode: Int = 0,
    @SerialName("min_version_code") val minVersionCode: Int = 0,
    @SerialName("version_name") val versionName: String = "",
    val notes: String = "",
    val downloads: Map<String, String> = emptyMap(),
)
