/*
 * Request body sending one email address under the email key.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class EmailOtpRequest(val email: String)
