package com.telmetro.app.ui.main

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

/**
 * Grid item that renders state.error through EmptyMessage and ignores the item scope.
 */
private class HomeEmptyErrorItem(
    private val state: HomeUiState
) : @Composable LazyGridItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyGridItemScope) = EmptyMessage(state.error)
}
