/*
 * Holds a discover payload; any missing key yields no people and default limits.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class DiscoverResponse(
    val people: List<PersonDto> = emptyList(),
    val limits: LimitsDto = LimitsDto(),
)
