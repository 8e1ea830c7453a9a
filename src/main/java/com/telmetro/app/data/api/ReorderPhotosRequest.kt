/*
 * Holds an ordered list of photo IDs, serialized to JSON as "photo_ids".
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReorderPhotosRequest(
    @SerialName("photo_ids") val photoIds: List<Long>,
)
