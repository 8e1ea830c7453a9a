package com.telmetro.app.data.api

import com.telmetro.app.data.api.DeleteAccountRequest
import com.telmetro.app.data.api.TelmeTroApi

/**
 * Both strings are sent as given, without trimming or comparing them.
 */
suspend fun TelmeTroApi.deleteAccountRequest(
    password: String,
    confirm: String,
) = deleteAccount(DeleteAccountRequest(password, confirm))
