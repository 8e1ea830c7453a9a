/*
 * Wraps account deletion so callers pass the password and confirmation directly instead of
 * building the request body themselves.
 */
package com.telmetro.app.data.api

import com.telmetro.app.data.api.DeleteAccountRequest
import com.telmetro.app.data.api.TelmeTroApi
import kotlinx.serialization.Serializable

suspend fun TelmeTroApi.deleteAccountRequest(
    password: String?,
    confirm: String?,
) = deleteAccount(DeleteAccountRequest(password, confirm))

/**
 * Both fields are nullable and default to null.
 */
@Serializable
data class DeleteAccountRequest(
    val password: String? = null,
    val confirm: String? = null,
)
