package com.telmetro.app.ui.notifications

import com.telmetro.app.data.api.NotificationDto

/**
 * Loading starts true so the first render shows progress rather than an empty inbox.
 */
data class NotificationsUiState(
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val items: List<NotificationDto> = emptyList(),
    val nextPage: Int? = null,
    val unread: Int = 0,
    val error: String? = null,
)
