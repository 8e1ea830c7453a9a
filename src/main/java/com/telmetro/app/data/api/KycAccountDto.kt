/*
 * Decodes an account record needing only method; missing label and number become empty, name and
 * bank_name null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KycAccountDto(
	val method: String,
	val label: String = "",
	val number: String = "",
	val name: String? = null,
	@SerialName("bank_name") val bankName: String? = null,
)
