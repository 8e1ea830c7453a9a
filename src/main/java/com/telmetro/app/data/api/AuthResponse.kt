/*
 * Holds the token and user DTO decoded from an authentication response.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(val token: String, val user: UserDto)
