/*
 * Holds one user profile decoded with kotlinx.serialization, where snake_case JSON keys map to
 * camelCase properties through SerialName.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so decoding fails when it is absent; any other missing key becomes null,
 * an empty string or list, zero, false, or a fresh VerificationDto.
 */
@Serializable
data class ProfileDto(
    val id: Long,
    @SerialName("account_number") val accountNumber: String? = null,
    val name: String = "",
    val age: Int? = null,
    val gender: String? = null,
    val country: String? = null,
    val city: String? = null,
    val bio: String? = null,
    @SerialName("looking_for") val lookingFor: String? = null,
    @SerialName("relationship_preference") val relationshipPreference: String? = null,
    @SerialName("height_cm") val heightCm: Int? = null,
    val profession: String? = null,
    val education: String? = null,
    val languages: List<String> = emptyList(),
    val interests: List<InterestDto> = emptyList(),
    val photos: List<PhotoDto> = emptyList(),
    val completion: Int = 0,
    @SerialName("is_host") val isHost: Boolean = false,
    val verification: VerificationDto = VerificationDto(),
)
