/*
 * Serializable money value that holds only preformatted display text, with a default used when the
 * field is absent.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class MoneyDto(val formatted: String = "")
