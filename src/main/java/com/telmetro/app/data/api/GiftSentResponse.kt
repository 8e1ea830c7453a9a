/*
 * Pairs the sent gift with a balance string that decodes as null when the field is absent.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class GiftSentResponse(
    val gift: GiftDto,
    val balance: String? = null,
)
