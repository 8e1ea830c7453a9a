/*
 * Serializable id and name pair; both must appear when decoding.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class InterestDto(
	val id: Long,
	val name: String,
)
