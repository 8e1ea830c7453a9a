/*
 * Defines the JSON body that sends a Google ID token together with the device's identity.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both the token and the device id are required; the device name may be left out.
 */
@Serializable
data class AgentGoogleLoginRequest(
    @SerialName("id_token") val idToken: String,
    @SerialName("device_id") val deviceId: String,
    @SerialName("device_name") val deviceName: String? = null,
)
