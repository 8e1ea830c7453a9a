/*
 * Holds one channel record decoded by kotlinx.serialization, with SerialName mapping snake_case
 * JSON keys to the Kotlin properties.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and name are required; a missing optional key takes its default of null, zero or false.
 */
@Serializable
data class ChannelDto(
    val id: Long,
    val name: String,
    val description: String? = null,
    val category: String? = null,
    val website: String? = null,
    @SerialName("photo_url") val photoUrl: String? = null,
    @SerialName("banner_url") val bannerUrl: String? = null,
    @SerialName("followers_count") val followersCount: Int = 0,
    @SerialName("is_owner") val isOwner: Boolean = false,
    val following: Boolean = false,
    @SerialName("created_at") val createdAt: String? = null,
)
