package com.telmetro.app.data

/** The editable profile fields; languages is comma-separated. */
data class ProfileForm(
    val name: String,
    val country: String,
    val city: String,
    val bio: String,
    val lookingFor: String,
    val relationshipPreference: String,
    val heightCm: String,
    val profession: String,
    val education: String,
    val languages: String,
    val interestIds: List<Long>,
)
