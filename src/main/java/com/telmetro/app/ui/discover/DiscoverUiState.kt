/*
 * Holds the discover screen's state as one immutable value; its defaults describe a first load,
 * with no people, error, message or match yet.
 */
package com.telmetro.app.ui.discover

import com.telmetro.app.data.DiscoverFilters
import com.telmetro.app.data.api.LimitsDto
import com.telmetro.app.data.api.PersonDto

data class DiscoverUiState(
    val loading: Boolean = true,
    val people: List<PersonDto> = emptyList(),
    val limits: LimitsDto = LimitsDto(),
    val filters: DiscoverFilters = DiscoverFilters(),
    val error: String? = null,
    val message: String? = null,
    val matched: PersonDto? = null
)
