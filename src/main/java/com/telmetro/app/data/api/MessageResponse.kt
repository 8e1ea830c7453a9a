/*
 * Serializable holder for optional message text; when the field is missing from the input, it
 * decodes to null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class MessageResponse(val message: String? = null)
