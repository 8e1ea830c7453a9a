/*
 * Wraps a single call object, which decodes to null when the call key is absent.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class CallResponse(
    val call: CallDto? = null
)
