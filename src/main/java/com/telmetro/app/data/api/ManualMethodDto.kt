/*
 * Carries one manual payment method as a serializable key, label and number.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ManualMethodDto(
    val key: String,
    val label: String,
    val number: String,
)
