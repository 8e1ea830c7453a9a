package com.telmetro.app.data

/** The profile a Google or fast sign-in sends when the server asks for one. */
data class QuickProfile(
    val name: String,
    val dateOfBirth: String,
    val gender: String,
    val country: String,
    val language: String?,
)
