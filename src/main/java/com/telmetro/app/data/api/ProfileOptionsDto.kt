/*
 * Carries the choice lists and limits for profile editing, decoded from JSON.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to empty lists, six photos and ten interests.
 */
@Serializable
data class ProfileOptionsDto(
    @SerialName("looking_for") val lookingFor: List<OptionDto> = emptyList(),
    @SerialName("relationship_preferences") val relationshipPreferences: List<OptionDto> = emptyList(),
    val interests: List<InterestDto> = emptyList(),
    @SerialName("max_photos") val maxPhotos: Int = 6,
    @SerialName("max_interests") val maxInterests: Int = 10,
)
