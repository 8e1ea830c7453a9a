package com.telmetro.app.ui.notifications

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.unit.dp
import com.telmetro.app.data.api.NotificationDto
import com.telmetro.app.ui.components.Avatar
import com.telmetro.app.ui.components.EmptyState
import com.telmetro.app.ui.components.GradientTopBar
import com.telmetro.app.ui.theme.Brand as brand
import com.telmetro.app.ui.theme.Muted as muted
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

private val timeFormat = DateTimeFormatter.ofPattern("d MMM, h:mm a", Locale.ENGLISH)

/**
 * The notification inbox, a page at a time, with mark all read. [onAllRead] runs whenever the
 * inbox has nothing unread, so the header's badge can clear.
 */
@Composable
fun NotificationsScreen(vm: NotificationsViewModel, onAllRead: () -> Unit, onBack: () -> Unit) {
    val state by vm.state.collectAsState()
    BackHandler(onBack = onBack)
    LaunchedEffect(Unit) { vm.refresh() }
    // Read from the view model, so a count left from an earlier visit does not clear the badge.
    LaunchedEffect(state.loading, state.unread) { vm.state.value.let { if (!it.loading && it.unread == 0) onAllRead() } }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        GradientTopBar("Notifications", onBack) {
            if (state.unread > 0) TextButton(onClick = { vm.markAllRead() }) { Text("Mark all read", color = Color.White) }
        }
        LazyColumn(
            Modifier.weight(1f),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            when {
                state.loading && state.items.isEmpty() -> item {
                    Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                }
                state.error != null && state.items.isEmpty() -> item {
                    EmptyState(Icons.Filled.ErrorOutline, "Couldn't load notifications", state.error,
                        action = { OutlinedButton(onClick = { vm.refresh() }) { Text("Try again") } })
                }
                state.items.isEmpty() -> item {
                    EmptyState(Icons.Filled.Notifications, "No notifications yet", "Likes, comments, matches and requests show up here.")
                }
                else -> {
                    items(state.items, key = { it.id }) { NotificationRow(it) }
                    if (state.nextPage != null) item {
                        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            if (state.loadingMore) CircularProgressIndicator()
                            else TextButton(onClick = { vm.loadMore() }) { Text("Load more") }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun NotificationRow(n: NotificationDto) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Who liked you stays hidden: such notifications come without an actor.
        Avatar(n.actor?.name ?: "?", 44.dp, url = n.actor?.photoUrl)
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(n.text, fontWeight = if (n.read) FontWeight.Normal else FontWeight.SemiBold)
            n.createdAt?.let { at ->
                runCatching { OffsetDateTime.parse(at).atZoneSameInstant(ZoneId.systemDefault()).format(timeFormat) }.getOrNull()
                    ?.let { Text(it, color = muted, style = MaterialTheme.typography.bodySmall) }
            }
        }
        if (!n.read) Box(Modifier.size(10.dp).background(brand, CircleShape))
    }
}
