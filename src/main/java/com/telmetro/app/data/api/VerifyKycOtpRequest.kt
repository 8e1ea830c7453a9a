/*
 * Serializable request body whose only field is a code.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class VerifyKycOtpRequest(val code: String)
