package com.telmetro.app.data

/** The sign-up form; dateOfBirth is ISO yyyy-MM-dd. */
data class RegisterForm(
    val name: String,
    val mobile: String,
    val email: String,
    val password: String,
    val dateOfBirth: String,
    val gender: String,
    val country: String,
    val language: String?,
)
