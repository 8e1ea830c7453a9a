package com.telmetro.app.ui.calls

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallMade
import androidx.compose.material.icons.filled.CallReceived
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telmetro.app.call.CallManager
import com.telmetro.app.data.api.CallRecordDto
import com.telmetro.app.ui.components.EmptyState
import com.telmetro.app.ui.components.brandGradient
import com.telmetro.app.ui.theme.Danger as danger
import com.telmetro.app.ui.theme.Muted as muted
import com.telmetro.app.ui.theme.Online as online
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Locale.ENGLISH keeps month names and the AM/PM marker in English whatever the device language
 * is.
 */
private val timeFormat = DateTimeFormatter.ofPattern("d MMM, h:mm a", Locale.ENGLISH)

@Composable
fun CallHistoryScreen(
    viewModel: CallHistoryViewModel,
    showEarned: Boolean,
    onBack: () -> Unit,
) {
    val state by viewModel.state.collectAsState()
    // System back calls the same onBack as the toolbar arrow.
    BackHandler(onBack = onBack)
    // Keyed on Unit, so it refreshes once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(brandGradient, RoundedCornerShape(bottomStart = 28.dp, bottomEnd = 28.dp))
                .statusBarsPadding()
                .padding(start = 8.dp, top = 8.dp, end = 20.dp, bottom = 20.dp),
        ) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back",
                            tint = Color.White)
                    }
                    Text("Call history", style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold, color = Color.White)
                }
                // With no summary yet, the header shows only the back button and the title.
                state.summary?.let { s ->
                    Row(
                        modifier = Modifier.padding(start = 12.dp, top = 8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        SummaryValue("Calls", "${s.calls}", Modifier.weight(1f))
                        SummaryValue("Talk time", CallManager.formatDuration(s.talkTimeSeconds), Modifier.weight(1f))
                        // The third column shows either the earned amount or the spent amount,
                        // never both. The strings are shown as the server sends them.
                        if (showEarned) SummaryValue("Earned", s.earned, Modifier.weight(1f))
                        else SummaryValue("Spent", s.spent, Modifier.weight(1f))
                    }
                }
            }
        }

        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Branch order matters. The spinner, error and empty states appear only while no calls
            // are held, so a failed refresh or reload keeps the existing list on screen.
            when {
                state.loading && state.calls.isEmpty() -> item {
                    Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                state.error != null && state.calls.isEmpty() -> item {
                    EmptyState(
                        icon = Icons.Filled.ErrorOutline,
                        title = "Couldn't load calls",
                        message = state.error,
                        action = { OutlinedButton(onClick = { viewModel.refresh() }) { Text("Try again") } },
                    )
                }
                state.calls.isEmpty() -> item {
                    EmptyState(Icons.Filled.Call, "No calls yet", "Audio and video calls will show up here.")
                }
                else -> {
                    // Keys must be unique ids, because LazyColumn throws on duplicate keys. Stable
                    // keys also keep row state attached to the right record when pages are added.
                    items(state.calls, key = { it.id }) { c -> CallRecordRow(c) }
                    // The footer appears only while another page exists. While a load runs it
                    // shows a spinner instead of the button, so a second loadMore can't be started
                    // from here.
                    if (state.nextPage != null) {
                        item {
                            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                                if (state.loading || state.loadingMore) CircularProgressIndicator()
                                else TextButton(onClick = { viewModel.loadMore() }) { Text("Load more") }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SummaryValue(label: String, value: String, modifier: Modifier) {
    Column(modifier) {
        Text(label, style = MaterialTheme.typography.bodySmall, color = Color.White.copy(alpha = 0.8f))
        Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold,
            color = Color.White)
    }
}

@Composable
private fun CallRecordRow(record: CallRecordDto) {
    // Any role other than "caller", including unknown values, is shown as incoming.
    val outgoing = record.role == "caller"
    // A zero duration counts as not talked. The icon turns the danger colour and the duration is
    // dropped, even when the status is "ended".
    val talked = record.durationSeconds > 0
    // Maps the server status to a display label and its colour
    val (statusLabel, statusColor) = when (record.status) {
        "ended" -> "Completed" to online
        "disconnected" -> "Dropped" to online
        "missed" -> "Missed" to danger
        "rejected" -> "Declined" to danger
        "failed" -> "Not connected" to danger
        "cancelled" -> "Cancelled" to muted
        else -> record.status to muted
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(44.dp)
                    .background((if (talked) online else danger).copy(alpha = 0.12f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    if (record.type == "video") Icons.Filled.Videocam else Icons.Filled.Call,
                    contentDescription = if (record.type == "video") "Video call" else "Audio call",
                    tint = if (talked) online else danger,
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // A missing name falls back to "Unknown".
                Text(record.otherUser.name ?: "Unknown", fontWeight = FontWeight.SemiBold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        if (outgoing) Icons.Filled.CallMade else Icons.Filled.CallReceived,
                        contentDescription = if (outgoing) "Outgoing" else "Incoming",
                        modifier = Modifier.size(14.dp),
                        tint = muted,
                    )
                    Spacer(Modifier.width(4.dp))
                    // Null parts are skipped, so a row with a talk time reads "time · duration"
                    // and an unanswered call shows only the time. If both parts are missing, the
                    // text is empty.
                    Text(
                        listOfNotNull(
                            formatTime(record.startedAt),
                            if (talked) CallManager.formatDuration(record.durationSeconds) else null,
                        ).joinToString(" \u00b7 "),
                        style = MaterialTheme.typography.bodySmall,
                        color = muted,
                    )
                }
                Text(statusLabel, style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold, color = statusColor)
            }
            Column(horizontalAlignment = Alignment.End) {
                record.charged?.let { Text("\u2212$it", fontWeight = FontWeight.Bold) }
                record.earned?.let { Text("+$it", fontWeight = FontWeight.Bold, color = online) }
                // The gift sign follows the call direction, so the caller sees gifts as spent and
                // the callee as received.
                record.gifts?.let {
                    Text(
                        if (outgoing) "Gifts \u2212$it" else "Gifts +$it",
                        style = MaterialTheme.typography.labelMedium,
                        color = if (outgoing) muted else online,
                    )
                }
            }
        }
    }
}

/**
 * Returns null for a missing or unparseable timestamp instead of throwing, so one bad record can't
 * break the list. The instant is shown in the device's time zone, not the server's offset.
 */
private fun formatTime(iso: String?): String? =
    iso?.let { runCatching { OffsetDateTime.parse(it).atZoneSameInstant(ZoneId.systemDefault()).format(timeFormat) }.getOrNull() }
