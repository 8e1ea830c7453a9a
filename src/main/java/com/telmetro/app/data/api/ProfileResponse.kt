/*
 * Wraps a required profile with options, which decode to null when absent.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ProfileResponse(
    val profile: ProfileDto,
    val options: ProfileOptionsDto? = null,
)
