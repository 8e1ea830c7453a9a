package com.telmetro.app.ui.agent

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

internal class CommissionTabLoadMoreItem(
    private val state: AgentUiState,
    private val viewModel: AgentViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Loads the next page whenever the list grows and this item is shown
        LaunchedEffect(state.commissions.size) {
            // Keyed on list size, so a load that adds no items does not trigger another one.
            viewModel.loadMoreCommissions()
        }
    }
}
