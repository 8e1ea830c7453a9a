/*
 * Immutable snapshot of the safety screen: load flag, blocked people, pending message.
 */
package com.telmetro.app.ui.safety

import com.telmetro.app.data.api.BriefPersonDto

data class SafetyUiState(
    val loading: Boolean = true,
    val blocked: List<BriefPersonDto> = emptyList(),
    val message: String? = null,
)
