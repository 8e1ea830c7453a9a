/*
 * Decodes a response holding one agent host under the host key.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AgentHostResponse(val host: AgentHostDto)
