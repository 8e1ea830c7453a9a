/*
 * Lists the user's conversations under a gradient header and refreshes them each time the screen
 * enters composition. The list takes one of four forms: a spinner, an error with retry, an empty
 * message, or one row per conversation. The spinner and the error appear only when there are no
 * rows, so a reload or failed refresh keeps the old rows in place. Each row shows the other
 * person's avatar with an online dot, the name, a preview of the last message, and an unread
 * badge.
 */
package com.telmetro.app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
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
import com.telmetro.app.data.api.ConversationDto
import com.telmetro.app.ui.components.Avatar
import com.telmetro.app.ui.components.EmptyState
import com.telmetro.app.ui.components.brandGradient
import com.telmetro.app.ui.theme.Brand as brand
import com.telmetro.app.ui.theme.Muted as muted

/** The conversation list; a row opens its thread through [onOpen] with the conversation id. */
@Composable
fun ConversationsScreen(viewModel: ConversationsViewModel, onOpen: (Long) -> Unit) {
    val state by viewModel.state.collectAsState()
    // Refreshed each time the list enters composition, e.g. on coming back from a thread.
    LaunchedEffect(Unit) { viewModel.refresh() }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Text(
            "Messages",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = Color.White,
            modifier = Modifier
                .fillMaxWidth()
                .background(brandGradient, RoundedCornerShape(bottomStart = 28.dp, bottomEnd = 28.dp))
                .padding(20.dp),
        )
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(vertical = 8.dp)) {
            // The cases are checked in order, so with no rows a load in progress wins over an
            // error that is still set.
            when {
                state.loading && state.conversations.isEmpty() -> item {
                    Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                state.error != null && state.conversations.isEmpty() -> item {
                    EmptyState(
                        icon = Icons.Filled.ErrorOutline,
                        title = "Couldn't load messages",
                        message = state.error,
                        action = { OutlinedButton(onClick = { viewModel.refresh() }) { Text("Try again") } },
                    )
                }
                state.conversations.isEmpty() -> item {
                    EmptyState(Icons.AutoMirrored.Filled.Chat, "No messages yet", "Your matches and friends can be messaged here.")
                }
                else -> items(state.conversations, key = { it.id }) { c -> ConversationRow(c) { onOpen(c.id) } }
            }
        }
    }
}

@Composable
private fun ConversationRow(conversation: ConversationDto, onClick: () -> Unit) {
    // person and lastMessage may be null; a missing person gives an empty name, an avatar without
    // an initial, and no online dot.
    val person = conversation.person
    val last = conversation.lastMessage
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null isOnline counts as offline.
        Avatar(person?.name.orEmpty(), 52.dp, online = person?.isOnline == true, url = person?.photoUrl)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(person?.name.orEmpty(), fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                when {
                    last == null -> "Say hello"
                    last.isMine -> "You: ${last.preview}"
                    else -> last.preview
                },
                color = if (conversation.unreadCount > 0) MaterialTheme.colorScheme.onBackground else muted,
                fontWeight = if (conversation.unreadCount > 0) FontWeight.SemiBold else null,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The badge shows the raw count with no cap, for example 3 as "3" in a brand-coloured
        // circle.
        if (conversation.unreadCount > 0) {
            Text(
                "${conversation.unreadCount}",
                color = Color.White,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.background(brand, CircleShape).padding(horizontal = 7.dp, vertical = 2.dp),
            )
        }
    }
}
