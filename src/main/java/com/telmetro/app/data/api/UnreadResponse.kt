/*
 * Unread count that decodes as 0 when the unread key is absent.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class UnreadResponse(val unread: Int = 0)
