/*
 * Immutable snapshot of authentication screen state: loading, error, fetched options, profile
 * prompt, password-reset progress and a pending login OTP email.
 */
package com.telmetro.app.ui.auth

import com.telmetro.app.data.api.AuthOptionsResponse

data class AuthUiState(
    val loading: Boolean = false,
    val error: String? = null,
    val options: AuthOptionsResponse? = null,
    val prompt: ProfilePrompt? = null,
    val forgotPasswordSent: Boolean = false,
    val forgotPasswordDone: Boolean = false,
    val loginOtpRequired: Boolean = false,
    val loginOtpEmail: String? = null,
)
