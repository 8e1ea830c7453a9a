/*
 * Gift list with an optional balance string; absent keys decode empty and null.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class GiftsResponse(
    val gifts: List<GiftDto> = emptyList(),
    val balance: String? = null,
)
