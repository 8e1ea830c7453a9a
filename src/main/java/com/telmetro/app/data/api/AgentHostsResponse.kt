/*
 * One page of agent hosts; missing hosts decode empty, missing next_page null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentHostsResponse(
    val hosts: List<AgentHostDto> = emptyList(),
    @SerialName("next_page") val nextPage: Int? = null,
)
