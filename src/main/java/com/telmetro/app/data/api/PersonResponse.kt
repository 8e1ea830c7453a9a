/*
 * Decoded JSON payload pairing a person with an optional match id and a liked flag, both defaulted
 * when absent.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PersonResponse(
    val person: PersonDto,
    @SerialName("match_id") val matchId: Long? = null,
    val liked: Boolean = false,
)
