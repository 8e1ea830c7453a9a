package com.telmetro.app.ui.agent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/** Requests the next page of hosts whenever the number of loaded hosts changes. */
internal class HostsTabLoadMore(
    private val state: AgentUiState,
    private val viewModel: AgentViewModel,
) {
    @Composable
    operator fun invoke() {
        // Runs on first composition, then again only when the host count changes.
        LaunchedEffect(state.hosts.size) {
            viewModel.loadMoreHosts()
        }
    }

}
