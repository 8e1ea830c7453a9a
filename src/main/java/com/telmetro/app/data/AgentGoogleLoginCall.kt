/*
 * Signs an agent in with a Google ID token, sending the session's device id and a device name
 * built from the build info.
 */
package com.telmetro.app.data

import android.os.Build
import com.telmetro.app.data.api.AgentAuthResponse
import com.telmetro.app.data.api.AgentGoogleLoginRequest
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun agentGoogleLoginCall(api: TelmeTroApi, repository: AppRepository, idToken: String): AgentAuthResponse {
    val deviceId = repository.session.deviceId()
    // Manufacturer and model joined by one space, so "X" and "Y" give "X Y".
    val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"
    return api.agentGoogleLogin(AgentGoogleLoginRequest(idToken, deviceId, deviceName))
}
