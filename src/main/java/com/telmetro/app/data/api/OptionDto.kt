/*
 * Serializable key and label string pair; both fields must be present when decoding.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class OptionDto(val key: String, val label: String)
