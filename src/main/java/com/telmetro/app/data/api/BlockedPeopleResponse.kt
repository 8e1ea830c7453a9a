/*
 * Decodes a list of brief person records from JSON; a missing people key yields an empty list.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class BlockedPeopleResponse(
    val people: List<BriefPersonDto> = emptyList(),
)
