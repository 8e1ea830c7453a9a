/*
 * Sends an agent login request, and returns the API's auth response.
 */
package com.telmetro.app.data

import android.os.Build
import com.telmetro.app.data.api.AgentAuthResponse
import com.telmetro.app.data.api.AgentLoginRequest
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun agentLoginCall(api: TelmeTroApi, email: String, password: String, repository: AppRepository): AgentAuthResponse {
    // The email is trimmed but the password is sent exactly as typed; the device name joins the
    // manufacturer and model, separated by a space.
    return api.agentLogin(
        AgentLoginRequest(
            email = email.trim(),
            password = password,
            deviceId = repository.session.deviceId(),
            deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"
        )
    )
}
