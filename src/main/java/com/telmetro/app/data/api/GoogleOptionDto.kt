/*
 * Decodes an enabled flag and a client_id, which default to false and null when absent.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GoogleOptionDto(
	val enabled: Boolean = false,
	@SerialName("client_id") val clientId: String? = null,
)
