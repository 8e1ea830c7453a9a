/*
 * Serializable user record: missing fields default to null or false, and JSON key is_host maps to
 * isHost.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OtherUserDto(
    val id: Long? = null,
    val name: String? = null,
    @SerialName("is_host") val isHost: Boolean = false,
)
