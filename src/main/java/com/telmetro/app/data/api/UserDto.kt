/*
 * Holds a user record decoded from JSON by kotlinx.serialization, including a nested wallet.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and name lack defaults, so decoding fails if either key is missing; any other missing
 * key falls back to its default, such as plan "free", and SerialName maps the snake_case keys.
 */
@Serializable
data class UserDto(
    val id: Long,
    val uuid: String? = null,
    @SerialName("account_number") val accountNumber: String? = null,
    val name: String,
    val email: String? = null,
    @SerialName("is_host") val isHost: Boolean = false,
    @SerialName("verification_status") val verificationStatus: String = "unverified",
    val plan: String = "free",
    val presence: String? = null,
    @SerialName("profile_completion") val profileCompletion: Int = 0,
    @SerialName("photo_url") val photoUrl: String? = null,
    val wallet: WalletDto = WalletDto(),
    @SerialName("auth_provider") val authProvider: String = "password"
)
