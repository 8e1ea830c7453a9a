/*
 * Serializable wrapper that decodes a single MyAdDto from the JSON object's "ad" field.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class MyAdResponse(
    val ad: MyAdDto
)
