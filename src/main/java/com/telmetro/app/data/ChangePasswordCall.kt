package com.telmetro.app.data

import com.telmetro.app.data.api.ChangePasswordRequest
import com.telmetro.app.data.api.ChangedResponse
import com.telmetro.app.data.api.TelmeTroApi

// Changes the password.
internal suspend fun changePasswordCall(
    api: TelmeTroApi, current: String, password: String, confirmation: String,
): ChangedResponse = api.changePassword(ChangePasswordRequest(current, password, confirmation))
