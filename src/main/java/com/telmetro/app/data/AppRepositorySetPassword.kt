/*
 * Wraps a password change as a suspend lambda; both strings go unchanged into one
 * SetPasswordRequest, and nothing here checks that they match.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.MessageResponse
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.SetPasswordRequest

fun setPasswordCall(
    password: String,
    confirmation: String
): suspend (TelmeTroApi) -> MessageResponse = { api: TelmeTroApi -> api.setPassword(SetPasswordRequest(password, confirmation)) }
