/*
 * Holds a user's profile edits as a kotlinx.serialization body, with multi-word properties written
 * under snake_case JSON keys.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field is required; heightCm is encoded as a JSON string, not a number.
 */
@Serializable
data class UpdateProfileRequest(
    val name: String,
    val country: String,
    val city: String,
    val bio: String,
    @SerialName("looking_for")
    val lookingFor: String,
    @SerialName("relationship_preference")
    val relationshipPreference: String,
    @SerialName("height_cm")
    val heightCm: String,
    val profession: String,
    val education: String,
    val languages: List<String>,
    @SerialName("interest_ids")
    val interestIds: List<Long>,
)
