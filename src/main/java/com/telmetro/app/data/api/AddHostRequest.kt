package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Request body for adding a host account. */
@Serializable
data class AddHostRequest(
    val name: String,
    val email: String?,
    val mobile: String?,
    val password: String,
    val gender: String,
    @SerialName("date_of_birth") val dateOfBirth: String,
    val country: String?,
)
