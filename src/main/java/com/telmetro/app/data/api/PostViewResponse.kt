/*
 * Decodes a view response carrying only the count read from views_count.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostViewResponse(
    @SerialName("views_count") val viewsCount: Int
)
