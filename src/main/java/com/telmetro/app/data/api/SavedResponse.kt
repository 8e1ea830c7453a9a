/*
 * Decodes a saved flag, which falls back to false when the field is absent.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable data class SavedResponse(
    val saved: Boolean = false,
)
