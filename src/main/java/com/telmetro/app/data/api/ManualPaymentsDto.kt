/*
 * Decodes manual payment settings; absent fields default to disabled, no methods and no note.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ManualPaymentsDto(
    val enabled: Boolean = false,
    val methods: List<ManualMethodDto> = emptyList(),
    val note: String? = null,
)
