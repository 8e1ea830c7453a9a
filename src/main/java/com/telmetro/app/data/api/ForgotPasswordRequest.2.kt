package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

/**
 * Request body with one field, sent under the JSON key "email".
 */
@Serializable
data class ForgotPasswordRequest(
    val email: String,
)
