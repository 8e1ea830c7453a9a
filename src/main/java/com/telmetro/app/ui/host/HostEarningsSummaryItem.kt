/*
 * Wraps the host earnings summary in a full-width card filled with the theme's surface color,
 * handing the response and both click callbacks unchanged to HostEarningsSummaryContent.
 */
package com.telmetro.app.ui.host

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.telmetro.app.data.api.HostEarningsResponse

internal class HostEarningsSummaryItem(
    private val data: HostEarningsResponse,
    private val onWithdraw: () -> Unit,
    private val onCallHistory: () -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            content = { HostEarningsSummaryContent(data, onWithdraw, onCallHistory).invoke(this) }
        )
    }
}
