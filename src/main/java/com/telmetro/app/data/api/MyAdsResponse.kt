/*
 * Decodes MyAdDto entries from "ads"; a missing key gives an empty list.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class MyAdsResponse(
    val ads: List<MyAdDto> = emptyList()
)
