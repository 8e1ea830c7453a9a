/*
 * Composable that renders the commission at a given index with CommissionRow; the index must be in
 * range.
 */
package com.telmetro.app.ui.agent

import androidx.compose.runtime.Composable

import com.telmetro.app.data.api.AgentCommissionDto

class CommissionTabItem(
    private val items: List<AgentCommissionDto>,
) {
    @Composable
    operator fun invoke(index: Int) {
        CommissionRow(items.get(index))
    }
}
