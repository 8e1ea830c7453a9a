/*
 * Serializable reference that carries only a signal's numeric id, as nested inside
 * SignalCreatedResponse.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SignalRef(val id: Long)
