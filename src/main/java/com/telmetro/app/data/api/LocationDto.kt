/*
 * Serializable map position with required latitude and longitude and an optional label that
 * defaults to null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class LocationDto(
    val latitude: Double,
    val longitude: Double,
    val label: String? = null,
)
