/*
 * Passes email, code, new password and its confirmation unchanged to the API as one reset request
 * and returns the resulting message response.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.MessageResponse
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.ResetPasswordRequest

internal suspend fun resetPassword(
    api: TelmeTroApi,
    email: String,
    code: String,
    password: String,
    confirmation: String,
): MessageResponse {
    return api.resetPassword(ResetPasswordRequest(email, code, password, confirmation))
}
