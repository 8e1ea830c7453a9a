/*
 * Renders a centred, muted, full-width text for an empty host list, reading only the query from
 * the given AgentUiState.
 */
package com.telmetro.app.ui.agent

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.telmetro.app.ui.theme.Muted as muted

/** Message for an empty host list; the wording depends on whether a search query is set. */
internal class HostsTabEmptyMessage(
    private val state: AgentUiState,
) {
    @Composable
    operator fun invoke() {
        // isBlank treats an empty or whitespace-only query as no search, so typing only spaces
        // still shows the add-host prompt rather than the no-match text.
        Text(
            text = if (state.query.isBlank()) {
                "No hosts yet. Tap Add host to add your first host."
            } else {
                "No host matches your search."
            },
            modifier = Modifier.fillMaxWidth().padding(32.dp),
            color = muted,
            textAlign = TextAlign.Center,
        )
    }

}
