/*
 * Holds the ice_servers JSON array as IceServerDto items, empty when absent.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IceServersResponse(
	@SerialName("ice_servers")
	val iceServers: List<IceServerDto> = emptyList(),
)
