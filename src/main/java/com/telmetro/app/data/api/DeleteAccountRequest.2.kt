package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so a caller may send either, both or neither.
 */
@Serializable
data class DeleteAccountRequest(
    val password: String? = null,
    val confirm: String? = null,
)
