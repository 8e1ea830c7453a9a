/*
 * Shows the transaction history from TransactionsViewModel's state, fetched page by page. Entering
 * the screen triggers a refresh. The list then shows one of four things: a spinner, an error with
 * retry, an empty message, or the rows with an optional "Load more" footer. The spinner and the
 * error replace the list only while no items are loaded, so rows already fetched stay visible
 * during a later refresh or failure. The footer appears while nextPage is set, and loadMore
 * appends the next page.
 */
package com.telmetro.app.ui.wallet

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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.unit.dp
import com.telmetro.app.data.api.TransactionDto
import com.telmetro.app.ui.components.EmptyState
import com.telmetro.app.ui.components.brandGradient
import com.telmetro.app.ui.theme.Busy as busy
import com.telmetro.app.ui.theme.Muted as muted
import com.telmetro.app.ui.theme.Online as online

/** The history of coins and earnings, a page at a time. */
@Composable
fun TransactionsScreen(viewModel: TransactionsViewModel, onBack: () -> Unit) {
    val state by viewModel.state.collectAsState()

    BackHandler(onBack = onBack)
    // Runs once each time the screen enters composition, so reopening it reloads the first page.
    LaunchedEffect(Unit) { viewModel.refresh() }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // The background is drawn before statusBarsPadding, so the gradient runs behind the status
        // bar while the title sits below it.
        Box(
            Modifier
                .fillMaxWidth()
                .background(brandGradient, RoundedCornerShape(bottomStart = 28.dp, bottomEnd = 28.dp))
                .statusBarsPadding()
                .padding(start = 8.dp, top = 8.dp, end = 20.dp, bottom = 20.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { BackIcon() }
                Text("Transactions", color = Color.White, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            }
        }

        LazyColumn(
            Modifier.weight(1f),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Order matters: loading is checked before error, so a retry in progress shows the
            // spinner rather than the old error.
            when {
                state.loading && state.items.isEmpty() -> item { LoadingIndicator() }
                state.error != null && state.items.isEmpty() -> item {
                    EmptyState(
                        icon = Icons.Filled.ErrorOutline,
                        title = "Couldn't load transactions",
                        message = state.error,
                        action = { OutlinedButton(onClick = { viewModel.refresh() }) { Text("Try again") } },
                    )
                }
                // Reached only when nothing is loading and there is no error, so this is a true
                // empty history.
                state.items.isEmpty() -> item {
                    EmptyState(Icons.AutoMirrored.Filled.ReceiptLong, "No transactions yet", "Purchases, calls and earnings will show up here.")
                }
                else -> {
                    // Keying rows by id keeps each row's identity when a new page is appended
                    // below.
                    items(state.items, key = { it.id }) { TransactionRow(it) }
                    // A null nextPage means the last page is loaded, so the footer disappears.
                    if (state.nextPage != null) {
                        item {
                            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                                // The spinner replaces the button while a page loads, which stops
                                // repeated taps from asking for the same page.
                                if (state.loadingMore) CircularProgressIndicator()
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
private fun TransactionRow(t: TransactionDto) {
    // Only the exact string "credit" counts as incoming; any other direction gets the other sign
    // and the normal text color.
    val credit = t.direction == "credit"
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(t.title, fontWeight = FontWeight.SemiBold)
                t.description?.let { Text(it, color = muted, style = MaterialTheme.typography.bodySmall) }
                // Keeps the first ten characters of createdAt, the date part of a timestamp such
                // as yyyy-MM-ddTHH:mm. An earning with a date reads "date · Earning", and with
                // neither the line is empty.
                Text(
                    listOfNotNull(t.createdAt?.take(10), "Earning".takeIf { t.isEarning }).joinToString(" · "),
                    color = muted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    (if (credit) "+" else "\u2212") + t.amount,
                    fontWeight = FontWeight.Bold,
                    color = if (credit) online else MaterialTheme.colorScheme.onSurface,
                )
                // Status shows only when it is not exactly "completed"; for example "pending"
                // becomes "Pending" in the busy color.
                if (t.status != "completed") Text(t.status.replaceFirstChar { it.uppercase() }, color = busy, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}
