/*
 * Carries an optional caption for sharing a post; it stays null unless the caller supplies one.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SharePostRequest(
    val caption: String? = null
)
