package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One page of the inbox with the unread count; absent next_page is null. */
@Serializable
data class NotificationsResponse(
    val notifications: List<NotificationDto> = emptyList(),
    @SerialName("next_page") val nextPage: Int? = null,
    val unread: Int = 0,
)
