/*
 * Decodes reel_id and owner_name; owner_name may be absent and then defaults to null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReelDuetOfDto(
    @SerialName("reel_id") val reelId: Long,
    @SerialName("owner_name") val ownerName: String? = null,
)
