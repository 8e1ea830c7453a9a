/*
 * Serializable request body with one field, a type string, encoded under the key type.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class RandomCallRequest(val type: String)
