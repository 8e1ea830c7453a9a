/*
 * Serializable request body carrying an email address and its code.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class VerifyEmailRequest(val email: String, val code: String)
