/*
 * ICE server entry; missing urls decode empty, username and credential null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class IceServerDto(
    val urls: List<String> = emptyList(),
    val username: String? = null,
    val credential: String? = null,
)
