/*
 * Serializable request body with an optional message, which is null when not given.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SuperLikeRequest(val message: String? = null)
