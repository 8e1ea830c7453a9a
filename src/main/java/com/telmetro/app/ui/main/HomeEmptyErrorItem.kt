/*
 * Grid item content that passes the home state's error to EmptyMessage for display.
 */
package com.telmetro.app.ui.main

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class HomeEmptyErrorItem(
    private val state: HomeUiState
) {
    @Composable
    fun LazyGridItemScope.Content() = EmptyMessage(state.error)
}
