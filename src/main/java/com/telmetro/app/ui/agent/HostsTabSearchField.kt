/*
 * Single-line search field for hosts that displays state.query and sends every edit to
 * viewModel.search.
 */
package com.telmetro.app.ui.agent

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class HostsTabSearchField(
    private val state: AgentUiState,
    private val viewModel: AgentViewModel,
) {
    @Composable
    operator fun invoke() {
        // The shown text always comes from state.query, so typing only becomes visible if search
        // leads to a new state carrying the updated query and the field recomposes with it.
        OutlinedTextField(
            value = state.query,
            onValueChange = viewModel::search,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Search hosts") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
        )
    }

}
