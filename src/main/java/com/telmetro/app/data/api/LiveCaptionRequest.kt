/*
 * Request body with one optional caption, null by default.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class LiveCaptionRequest(val caption: String? = null)
