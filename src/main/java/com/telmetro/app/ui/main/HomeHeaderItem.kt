/*
 * Grid item that renders HomeHeader from the home state's current user and unread notification
 * count, and passes the refresh, profile and notification callbacks through unchanged.
 */
package com.telmetro.app.ui.main

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class HomeHeaderItem(
    private val state: HomeUiState,
    private val onRefresh: () -> Unit,
    private val onOpenProfile: () -> Unit,
    private val onOpenNotifications: () -> Unit
) {
    @Composable
    fun LazyGridItemScope.Content() = HomeHeader(
        me = state.me,
        unreadCount = state.unreadNotifications,
        onRefresh = onRefresh,
        onOpenProfile = onOpenProfile,
        onOpenNotifications = onOpenNotifications
    )
}
