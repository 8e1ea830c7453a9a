/*
 * Serializable gift record; a missing icon decodes as null and a missing price as an empty string.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class GiftDto(
    val id: Long,
    val name: String,
    val icon: String? = null,
    val price: String = "",
)
