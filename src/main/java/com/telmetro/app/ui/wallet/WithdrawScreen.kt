/*
 * Shows the withdraw-earnings screen, driven by a WithdrawViewModel's state flow. A gradient
 * header shows the withdrawable amount. Below it, a lazy list holds an optional dismissible
 * message, then a loading spinner, a not-allowed notice, or the summary card, the withdrawal form
 * and the past withdrawals. On entry the screen collects state and asks the view model to refresh
 * once. The typed amount, account number and chosen method live here in saveable state, and the
 * form receives them with their setters alongside the view model. Each past withdrawal's server
 * status string is mapped to a label and a theme colour.
 */
package com.telmetro.app.ui.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telmetro.app.data.api.WithdrawalsResponse
import com.telmetro.app.ui.components.brandGradient
import com.telmetro.app.ui.theme.Busy as busy
import com.telmetro.app.ui.theme.Danger as danger
import com.telmetro.app.ui.theme.Muted as muted
import com.telmetro.app.ui.theme.Online as online

/** Withdraw earnings screen. */
@Composable
fun WithdrawScreen(viewModel: WithdrawViewModel, onOpenKyc: () -> Unit, onBack: () -> Unit) {
    // Each emission from the view model recomposes the screen; data may be null, and the list
    // below tells a first load (null while loading) apart from an empty screen.
    val state by viewModel.state.collectAsState()
    val data = state.data
    // Null means nothing has been typed yet; it reaches the form as an empty string through
    // orEmpty().
    var amount by rememberSaveable { mutableStateOf<String?>(null) }
    var accountNumber by rememberSaveable { mutableStateOf("") }
    // The chosen KYC account, held here beside the amount: the form's list item is recreated when
    // a message is added above it. Empty matches no account, so the first one stands selected
    // until another is tapped.
    val selectedMethod = rememberSaveable { mutableStateOf("") }

    // System back runs the same onBack as the toolbar arrow, so both exits behave alike.
    androidx.activity.compose.BackHandler(onBack = onBack)
    // Keyed on Unit, so refresh runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .imePadding(),
    ) {
        // The background is applied before statusBarsPadding, so the gradient reaches under the
        // status bar while the title sits below it; only the bottom corners are rounded.
        Box(
            Modifier
                .fillMaxWidth()
                .background(
                    brandGradient,
                    RoundedCornerShape(bottomStart = 28.dp, bottomEnd = 28.dp),
                )
                .statusBarsPadding()
                .padding(start = 8.dp, top = 8.dp, end = 20.dp, bottom = 20.dp),
        ) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onBack) { BackIcon() }
                    Text(
                        "Withdraw earnings",
                        color = Color.White,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Column(Modifier.padding(start = 12.dp, top = 8.dp)) {
                    Text("Available to withdraw", color = Color.White.copy(alpha = 0.8f))
                    Text(
                        data?.withdrawable ?: "—",
                        color = Color.White,
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }

        // weight(1f) gives the list all the height left under the header, and the column's
        // imePadding shrinks it when the keyboard opens, keeping the form reachable.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The message item comes first so it sits above everything else; dismissing it calls
            // clearMessage.
            state.message?.let { msg ->
                item { MessageBanner(msg, viewModel::clearMessage) }
            }

            // The spinner shows only when there is no data yet; a later refresh with data present
            // keeps the old content on screen. With no data and no load running, only the message
            // (if any) appears.
            if (data == null && state.loading) {
                item { LoadingIndicator() }
            } else if (data != null) {
                // When the server disallows withdrawals, only its reason is shown: no form and no
                // history.
                if (!data.allowed) {
                    item { NotAllowedBanner(data) }
                } else {
                    item { AllowedBanner(data) }

                    item {
                        WithdrawForm(
                            data = data,
                            onOpenKyc = onOpenKyc,
                            amount = amount.orEmpty(),
                            onAmountChange = { amount = it },
                            accountNumber = accountNumber,
                            onAccountChange = { accountNumber = it },
                            viewModel = viewModel,
                            state = state,
                            selectedMethod = selectedMethod,
                        )
                    }

                    // The history header is added only when there is at least one withdrawal to
                    // list under it.
                    if (data.withdrawals.isNotEmpty()) {
                        item { WithdrawalsHeader() }
                        // Rows are keyed by reference so each keeps its identity when the list
                        // shifts; Compose requires these keys to be unique within the list.
                        items(data.withdrawals, key = { it.reference }) { wd ->
                            WithdrawalRow(wd)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Small label over a bold value; the caller's modifier carries the weight that splits a row into
 * equal columns.
 */
@Composable
private fun Amount(label: String, value: String, modifier: Modifier) {
    Column(modifier) {
        Text(label, color = muted, style = MaterialTheme.typography.bodySmall)
        Text(value, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun WithdrawalRow(w: com.telmetro.app.data.api.WithdrawalDto) {
    // Pending, processing and approved share the busy colour, and pending reads as "Requested".
    // Any other status is shown as sent, in the muted colour: a status "cancelled" appears as
    // "cancelled".
    val (label, color) = when (w.status) {
        "pending" -> "Requested" to busy
        "rejected" -> "Rejected" to danger
        "paid" -> "Paid" to online
        "processing" -> "Processing" to busy
        "approved" -> "Approved" to busy
        else -> w.status to muted
    }
    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // Amount and method are shown as received, joined by a middle dot: amount "50.00"
                // with method "bank" reads "50.00 · bank".
                Text("${w.amount} · ${w.method}", fontWeight = FontWeight.SemiBold)
                Text(w.reference, color = muted, style = MaterialTheme.typography.bodySmall)
                // The reject reason line appears only when the server sends one.
                w.rejectReason?.let {
                    Text(it, color = danger, style = MaterialTheme.typography.bodySmall)
                }
            }
            Text(label, color = color, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
        }
    }
}

@Composable
internal fun BackIcon() {
    // The auto-mirrored arrow flips in right-to-left layouts; the white tint suits the gradient
    // header.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
}

@Composable
private fun MessageBanner(msg: String, onDismiss: () -> Unit) {
    NoticeCard(msg, onDismiss)
}

@Composable
internal fun LoadingIndicator() {
    // Centred in a full-width box with 32dp padding, so it takes a visible block of the list
    // rather than a thin row.
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/** Why this account can't withdraw, as the server says. */
@Composable
private fun NotAllowedBanner(data: WithdrawalsResponse) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        // Falls back to generic text when the server gives no reason.
        Text(data.message ?: "Withdrawals are not available for your account.", Modifier.padding(16.dp), color = muted)
    }
}

/** The money on its way: requested, still on hold, and the smallest withdrawal. */
@Composable
private fun AllowedBanner(data: WithdrawalsResponse) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Column(Modifier.padding(16.dp)) {
            Row {
                // The three amounts are displayed as the server's strings, with no formatting
                // here.
                Amount("In progress", data.pending, Modifier.weight(1f))
                Amount("On hold", data.onHold, Modifier.weight(1f))
                Amount("Minimum", data.minimum, Modifier.weight(1f))
            }
            // The note appears only for a positive hold: holdDays 7 gives "Earnings can be
            // withdrawn 7 days after they are made.", while 0 hides it.
            if (data.holdDays > 0) {
                Text(
                    "Earnings can be withdrawn ${data.holdDays} days after they are made.",
                    color = muted,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
        }
    }
}

@Composable
private fun WithdrawalsHeader() {
    // Section title placed above the keyed withdrawal rows.
    Text("Your withdrawals", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}
