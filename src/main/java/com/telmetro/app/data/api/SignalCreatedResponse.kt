/*
 * Wraps the reference to a newly created signal under the JSON key signal.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SignalCreatedResponse(val signal: SignalRef)
