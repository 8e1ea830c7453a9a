/*
 * Composable that renders the host at a given index with HostRow; the index must be in range.
 */
package com.telmetro.app.ui.agent

import androidx.compose.runtime.Composable

import com.telmetro.app.data.api.AgentHostDto

class HostsTabItem(
    private val items: List<AgentHostDto>,
) {
    @Composable
    operator fun invoke(index: Int) {
        HostRow(items.get(index))
    }
}
