/*
 * Sends a password-reset request for an email address through forgotPassword.
 */
package com.telmetro.app.data.api

import com.telmetro.app.data.api.ForgotPasswordRequest
import com.telmetro.app.data.api.TelmeTroApi
import kotlinx.serialization.Serializable

suspend fun TelmeTroApi.forgotPasswordRequest(email: String) =
    forgotPassword(ForgotPasswordRequest(email = email))

/**
 * The body has a single, non-nullable email field.
 */
@Serializable
data class ForgotPasswordRequest(
    val email: String,
)
