/*
 * Draws the wallet: a gradient header with balance, earnings and buttons for transactions and
 * withdrawal, then a scrolling list holding a notice, the loading or error state, the coin
 * packages and the past purchases, with the manual-payment dialog on top when one is open. Wallet
 * data comes from WalletViewModel's state flow, and Play purchase messages come from PlayBilling's
 * state flow. Both are collected here and read again on each recomposition. manualPackage is
 * handed to every package row. While it holds a package and the wallet is loaded,
 * ManualPaymentDialog shows for that package, and closing the dialog sets the holder back to null.
 */
package com.telmetro.app.ui.wallet

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telmetro.app.billing.PlayBilling
import com.telmetro.app.data.api.PurchaseDto
import com.telmetro.app.data.api.WalletPackageDto
import com.telmetro.app.data.api.WalletResponse
import com.telmetro.app.ui.components.brandGradient
import com.telmetro.app.ui.theme.Busy as busy
import com.telmetro.app.ui.theme.Danger as danger
import com.telmetro.app.ui.theme.Muted as muted
import com.telmetro.app.ui.theme.Online as online

/**
 * Balance and earnings, the coin packages (Google Play or a manual payment), past purchases, and
 * the notices of both; [accountUuid] ties a Play purchase to the account.
 */
@Composable
fun WalletScreen(
    viewModel: WalletViewModel,
    billing: PlayBilling,
    accountUuid: String?,
    onTransactions: () -> Unit,
    onWithdraw: () -> Unit,
    onBack: () -> Unit,
) {
    // The State objects themselves, not only their current values, are passed down to the package
    // rows and the error slot below.
    val walletState = viewModel.state.collectAsState()
    val playState = billing.state.collectAsState()
    val state = walletState.value
    val wallet = state.wallet
    // A safe cast, so activity is null when the composition's context is not an Activity; the
    // package rows receive it as it is.
    val activity = LocalContext.current as? Activity
    // Held with remember, not rememberSaveable, so an open manual-payment dialog is gone after the
    // activity is recreated.
    val manualPackage = remember { mutableStateOf<WalletPackageDto?>(null) }

    // System back does the same as the arrow button.
    BackHandler(onBack = onBack)
    // Keyed on Unit, so the refresh runs once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Box(
            Modifier
                .fillMaxWidth()
                .background(brandGradient, RoundedCornerShape(bottomStart = 28.dp, bottomEnd = 28.dp))
                .statusBarsPadding()
                .padding(start = 8.dp, top = 8.dp, end = 20.dp, bottom = 20.dp),
        ) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                    Text("Wallet", color = Color.White, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                }
                Row(Modifier.padding(start = 12.dp, top = 8.dp)) {
                    // Both amounts show "—" until the first wallet response arrives.
                    HeaderAmount("Balance", wallet?.wallet?.balance ?: "—", Modifier.weight(1f))
                    HeaderAmount("Earnings", wallet?.wallet?.earnings ?: "—", Modifier.weight(1f))
                }
                Row(Modifier.padding(start = 12.dp, top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = onTransactions) { Text("Transactions", color = Color.White) }
                    OutlinedButton(onClick = onWithdraw) { Text("Withdraw", color = Color.White) }
                }
            }
        }

        // When the view model has a notice and Play has a message at the same time, only the view
        // model's notice is shown, because of the elvis operator.
        LazyColumn(
            Modifier.weight(1f),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            (state.notice ?: playState.value.message)?.let { notice ->
                item { NoticeCardSlot(notice, billing, viewModel)(this) }
            }
            // The spinner shows only before any wallet has loaded. A reload with a wallet already
            // present keeps the list on screen.
            if (wallet == null && state.loading) {
                item {
                    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                }
            } else if (wallet == null || state.error != null) {
                // Reached when there is no wallet and nothing is loading, or when an error exists
                // even though a wallet is loaded, so the error then sits above the packages that
                // are still listed.
                item { BalanceErrorSlot(walletState)(this) }
            }
            if (wallet != null) {
                item { SectionTitle("Buy coins") }
                // The "package-" and "purchase-" prefixes stop a package and a purchase with the
                // same id from sharing a key in this one LazyColumn, where keys must be unique.
                items(
                    count = wallet.packages.size,
                    key = PackageKeyAt({ "package-${(it as WalletPackageDto).id}" }, wallet.packages),
                    contentType = PackageContentTypeAt(NullPackageContentType, wallet.packages),
                ) { index ->
                    WalletPackageItem(
                        wallet.packages, wallet, activity, accountUuid, billing, viewModel, playState, walletState, manualPackage,
                    )(this, index)
                }
                // With no purchases, neither the heading nor the list is emitted.
                if (wallet.purchases.isNotEmpty()) {
                    item { SectionTitle("Your purchases") }
                    items(
                        count = wallet.purchases.size,
                        key = PurchaseKeyAt({ "purchase-${(it as PurchaseDto).id}" }, wallet.purchases),
                        contentType = PurchaseContentTypeAt(NullPurchaseContentType, wallet.purchases),
                    ) { index -> PurchaseItem(wallet.purchases)(this, index) }
                }
            }
        }
    }

    // The dialog needs both values. If the wallet turns null while a package is chosen, the dialog
    // hides but manualPackage keeps the package, so the dialog reappears once a wallet is loaded
    // again.
    val pkg = manualPackage.value
    if (pkg != null && wallet != null) {
        ManualPaymentDialog(pkg, wallet, viewModel, state, onClose = { manualPackage.value = null })
    }
}

@Composable
private fun HeaderAmount(label: String, value: String, modifier: Modifier) {
    Column(modifier) {
        // The label is white at 80% opacity, so the amount beneath it stands out.
        Text(label, color = Color.White.copy(alpha = 0.8f))
        Text(value, color = Color.White, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}

/** A notice about a purchase, with its dismiss button. */
@Composable
internal fun NoticeCard(notice: String, onDismiss: () -> Unit) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Row(Modifier.padding(start = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(notice, Modifier.weight(1f))
            IconButton(onClick = onDismiss) { Icon(Icons.Filled.Close, contentDescription = "Dismiss") }
        }
    }
}

/** One coin package with its Google Play and manual-payment buttons. */
@Composable
internal fun PackageCard(
    pkg: WalletPackageDto,
    playLabel: String,
    playEnabled: Boolean,
    manualEnabled: Boolean,
    onPlay: () -> Unit,
    onManual: () -> Unit,
) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Column(Modifier.padding(16.dp)) {
            Text(pkg.total, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // Shown only when a bonus exists. For example, balance "100" and bonus "20" read "100
            // + 20 bonus".
            pkg.bonus?.let { Text("${pkg.balance} + $it bonus", color = online, style = MaterialTheme.typography.bodySmall) }
            Button(onClick = onPlay, enabled = playEnabled, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                PackageCardLabel(playLabel)(this)
            }
            OutlinedButton(onClick = onManual, enabled = manualEnabled, modifier = Modifier.fillMaxWidth()) {
                // A null price leaves the label as "Pay manually · ".
                Text("Pay manually · ${pkg.priceBdt.orEmpty()}")
            }
        }
    }
}

/** A past purchase and where it stands. */
@Composable
internal fun PurchaseRow(purchase: PurchaseDto) {
    // "approved" and "completed" both read as "Added". Any other status, such as "refunded", is
    // shown as the raw string in the muted color.
    val (label, color) = when (purchase.status) {
        "pending" -> "Pending" to busy
        "rejected" -> "Rejected" to danger
        "approved", "completed" -> "Added" to online
        else -> purchase.status to muted
    }
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // The line below joins method and transaction id and skips nulls; when both are
                // null it is an empty text.
                Text("${purchase.balanceAdded} · ${purchase.paid}", fontWeight = FontWeight.SemiBold)
                Text(
                    listOfNotNull(purchase.method, purchase.transactionId).joinToString(" · "),
                    color = muted,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Shown only for purchases that carry a reject reason.
                purchase.rejectReason?.let { Text(it, color = danger, style = MaterialTheme.typography.bodySmall) }
            }
            Text(label, color = color, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
        }
    }
}

/** Pay [pkg] by bKash or Nagad: send the price to the number shown, then give the sender number and Transaction ID. */
@Composable
private fun ManualPaymentDialog(
    pkg: WalletPackageDto,
    wallet: WalletResponse,
    viewModel: WalletViewModel,
    state: WalletUiState,
    onClose: () -> Unit,
) {
    val methods = wallet.manual.methods
    // Defaults to the first method's key, or "" when there are no methods. rememberSaveable keeps
    // the choice and the typed fields across recreation.
    var method by rememberSaveable { mutableStateOf(methods.firstOrNull()?.key.orEmpty()) }
    var sender by rememberSaveable { mutableStateOf("") }
    var transactionId by rememberSaveable { mutableStateOf("") }
    // A notice from before the dialog opened is not about this payment.
    LaunchedEffect(pkg.id) { viewModel.clearNotice() }
    // Submit sends the chosen method key, the trimmed sender and the trimmed Transaction ID. It
    // hands onClose to submitManual instead of calling it, so the dialog closes only if the view
    // model calls it. Submit is disabled while state.submitting is true. Tapping outside and
    // Cancel both call onClose.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("Pay ${pkg.priceBdt.orEmpty()} for ${pkg.total}") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                wallet.manual.note?.let { Text(it, color = muted, style = MaterialTheme.typography.bodySmall) }
                // Tapping either the row or its radio button selects that method.
                methods.forEach { m ->
                    Row(Modifier.fillMaxWidth().clickable { method = m.key }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = method == m.key, onClick = { method = m.key })
                        Text("${m.label} · ${m.number}")
                    }
                }
                OutlinedTextField(sender, { sender = it }, label = { Text("Number you paid from") }, singleLine = true)
                OutlinedTextField(transactionId, { transactionId = it }, label = { Text("Transaction ID") }, singleLine = true)
                // Because the notice is cleared when the dialog opens, any notice shown here came
                // after the dialog opened.
                state.notice?.let { Text(it, color = danger, style = MaterialTheme.typography.bodySmall) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { viewModel.submitManual(pkg.id, method, sender.trim(), transactionId.trim(), onClose) },
                enabled = !state.submitting,
            ) { Text("Submit") }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Cancel") } },
    )
}
