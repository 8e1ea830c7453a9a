/*
 * Composable that renders the withdrawal at a given index with WithdrawalRow; the index must be
 * within items.
 */
package com.telmetro.app.ui.agent

import androidx.compose.runtime.Composable

import com.telmetro.app.data.api.AgentWithdrawalDto

class CommissionTabWithdrawalItem(
    private val items: List<AgentWithdrawalDto>,
) {
    @Composable
    operator fun invoke(index: Int) {
        WithdrawalRow(items.get(index))
    }
}
