package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

/** A full profile as discover and the profile sheets show it. */
@Serializable
data class PersonDto(
    val id: Long,
    val name: String = "",
    val photos: List<PersonPhotoDto> = emptyList(),
)
