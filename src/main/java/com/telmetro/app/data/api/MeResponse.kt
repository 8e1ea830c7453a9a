/*
 * Wraps one user; decoding fails if the user field is missing.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(
    val user: UserDto,
)
