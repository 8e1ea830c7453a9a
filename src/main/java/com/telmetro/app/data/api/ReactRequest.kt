/*
 * Serializable request body carrying one emoji string, encoded under the key emoji.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ReactRequest(val emoji: String)
