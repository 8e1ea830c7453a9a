/*
 * Lays out the host earnings summary card from one HostEarningsResponse. The card shows three
 * amounts side by side, a note about the hold period when one applies, and two buttons. The class
 * keeps the data and the two callbacks, and invoke draws them. Tapping a button only calls the
 * callback passed in.
 */
package com.telmetro.app.ui.host

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetro.app.data.api.HostEarningsResponse
import com.telmetro.app.ui.theme.Muted as muted

/** The summary card's content: what can be withdrawn, what is held or on its way, and the ways on. */
internal class HostEarningsSummaryContent(
    private val data: HostEarningsResponse,
    private val onWithdraw: () -> Unit,
    private val onCallHistory: () -> Unit,
) {
    /**
     * Draws into its own padded Column and does not use the scope it is given.
     */
    @Composable
    fun invoke(scope: ColumnScope) {
        Column(Modifier.padding(16.dp)) {
            Row {
                // Each amount takes an equal third of the row through weight(1f), and only the
                // withdrawable amount is marked for highlight.
                Amount("Withdrawable", data.withdrawable, Modifier.weight(1f), highlight = true)
                Amount("On hold", data.onHold, Modifier.weight(1f))
                Amount("In progress", data.inProgress, Modifier.weight(1f))
            }
            // The note shows only when holdDays is above zero. Example: a holdDays of 7 reads
            // "held for 7 days".
            if (data.holdDays > 0) {
                Text(
                    "Earnings are held for ${data.holdDays} days before they can be withdrawn.",
                    color = muted,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
            // Both buttons take half of the row, with a 12dp gap between them.
            Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Button(onClick = onWithdraw, modifier = Modifier.weight(1f)) { Text("Withdraw") }
                OutlinedButton(onClick = onCallHistory, modifier = Modifier.weight(1f)) {
                    Text("Call history")
                }
            }
        }
    }
}
