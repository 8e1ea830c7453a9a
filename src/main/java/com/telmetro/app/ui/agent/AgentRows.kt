package com.telmetro.app.ui.agent

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telmetro.app.call.CallManager
import com.telmetro.app.data.api.AgentCommissionDto
import com.telmetro.app.data.api.AgentHostDto
import com.telmetro.app.data.api.AgentWithdrawalDto
import com.telmetro.app.ui.components.Avatar
import com.telmetro.app.ui.theme.Brand as brand
import com.telmetro.app.ui.theme.Busy as busy
import com.telmetro.app.ui.theme.Danger as danger
import com.telmetro.app.ui.theme.Muted as muted
import com.telmetro.app.ui.theme.Online as online

/** One of the agent's hosts: who they are, their calls and earnings, and the agent's commission on them. */
@Composable
internal fun HostRow(host: AgentHostDto) {
    RowCard {
        Avatar(host.name, 44.dp, online = host.isOnline)
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(host.name, fontWeight = FontWeight.SemiBold)
            Text(listOfNotNull(host.accountNumber, host.email ?: host.mobile, host.country).joinToString(" · "),
                color = muted, style = MaterialTheme.typography.bodySmall)
            Text("${host.calls} calls · earned ${host.hostEarnings}", color = muted, style = MaterialTheme.typography.bodySmall)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(host.commission, color = brand, fontWeight = FontWeight.Bold)
            if (host.status != "active") Text(host.status, color = danger, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** One call of a host and the commission it gave the agent. */
@Composable
internal fun CommissionRow(c: AgentCommissionDto) {
    RowCard {
        Column(Modifier.weight(1f)) {
            Text(c.host.name, fontWeight = FontWeight.SemiBold)
            val minutes = CallManager.formatDuration(c.durationSeconds)
            Text(listOfNotNull(c.callType, minutes, c.startedAt?.take(10)).joinToString(" · "),
                color = muted, style = MaterialTheme.typography.bodySmall)
            Text("Host earned ${c.hostEarned} · ${c.percent}%", color = muted, style = MaterialTheme.typography.bodySmall)
        }
        Text(c.commission, color = brand, fontWeight = FontWeight.Bold)
    }
}

/** One withdrawal of commission and where it stands. */
@Composable
internal fun WithdrawalRow(w: AgentWithdrawalDto) {
    // A status not listed shows as its own text, so new server statuses still appear.
    val (label, color) = when (w.status) {
        "pending" -> "Requested" to busy
        "rejected" -> "Rejected" to danger
        "paid" -> "Paid" to online
        else -> w.status to muted
    }
    RowCard {
        Column(Modifier.weight(1f)) {
            Text("${w.amount} · ${w.method}", fontWeight = FontWeight.SemiBold)
            Text(w.reference, color = muted, style = MaterialTheme.typography.bodySmall)
            w.rejectReason?.let { Text(it, color = danger, style = MaterialTheme.typography.bodySmall) }
        }
        Text(label, color = color, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
    }
}

/** A label over its amount in the commission summary; [highlight] draws the amount in the brand colour. */
@Composable
internal fun SmallValue(label: String, value: String, modifier: Modifier, highlight: Boolean = false) {
    Column(modifier) {
        Text(label, color = muted, style = MaterialTheme.typography.bodySmall)
        Text(value, fontWeight = FontWeight.Bold, color = if (highlight) brand else MaterialTheme.colorScheme.onSurface)
    }
}

@Composable
private fun RowCard(content: @Composable RowScope.() -> Unit) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically, content = content)
    }
}
