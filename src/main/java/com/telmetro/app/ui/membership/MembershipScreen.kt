package com.telmetro.app.ui.membership

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telmetro.app.data.api.BoostDto
import com.telmetro.app.data.api.PlanDto
import com.telmetro.app.ui.components.GradientTopBar
import com.telmetro.app.ui.components.PrimaryButton
import com.telmetro.app.ui.theme.Brand as brand
import com.telmetro.app.ui.theme.Danger as danger
import com.telmetro.app.ui.theme.Muted as muted

/**
 * Membership and boost: the balance, the current plan, the plans and the boost, each bought from
 * the balance after a confirm dialog; a balance too low leads to the wallet through [onOpenWallet].
 */
@Composable
fun MembershipScreen(vm: MembershipViewModel, onOpenWallet: () -> Unit, onBack: () -> Unit) {
    val state by vm.state.collectAsState()
    var pending by remember { mutableStateOf<PendingPurchase?>(null) }
    BackHandler(onBack = onBack)
    LaunchedEffect(Unit) { vm.refresh() }
    DisposableEffect(Unit) { onDispose { vm.clearMessage() } }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        GradientTopBar("Membership", onBack)
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            state.message?.let { Text(it, color = if (state.needsBalance) danger else brand) }
            if (state.needsBalance) PrimaryButton("Add coins", { vm.clearMessage(); onOpenWallet() }, false)
            val data = state.data
            if (data == null) {
                if (state.loading) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                return@Column
            }
            Section {
                Text("Balance: ${data.balance}", fontWeight = FontWeight.Bold)
                val current = data.current
                Text(
                    if (current == null) "You are on the free plan."
                    else "${current.name}" + (current.expiresAt?.let { " until ${it.take(10)}" } ?: ""),
                    color = muted
                )
            }
            data.plans.forEach { plan ->
                Section {
                    Text(plan.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Text("${plan.price} for ${plan.durationDays} days", color = muted)
                    plan.features.forEach { Text("• $it") }
                    OutlinedButton(onClick = { pending = PendingPurchase.Plan(plan) }, enabled = !state.working, modifier = Modifier.fillMaxWidth()) {
                        Text(if (plan.isCurrent) "Extend ${plan.name}" else "Get ${plan.name}")
                    }
                }
            }
            val boost = data.boost
            Section {
                Text("Boost", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(
                    "Show your profile first for ${boost.minutes} minutes, " +
                        if (boost.includedInPlan) "included in your plan." else "for ${boost.price}.",
                    color = muted
                )
                boost.activeUntil?.let { Text("Boosted until ${it.take(16).replace('T', ' ')}", color = brand) }
                OutlinedButton(onClick = { pending = PendingPurchase.Boost(boost) }, enabled = !state.working, modifier = Modifier.fillMaxWidth()) {
                    Text("Boost my profile")
                }
            }
        }
    }
    pending?.let { p -> ConfirmDialog(p, onDismiss = { pending = null }) {
        pending = null
        when (p) {
            is PendingPurchase.Plan -> vm.subscribe(p.plan)
            is PendingPurchase.Boost -> vm.boost()
        }
    } }
}

@Composable
private fun ConfirmDialog(p: PendingPurchase, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    val (title, body) = when (p) {
        is PendingPurchase.Plan -> confirmText(p.plan)
        is PendingPurchase.Boost -> confirmText(p.boost)
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(body) },
        confirmButton = { TextButton(onClick = onConfirm) { Text("Confirm") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

private fun confirmText(plan: PlanDto) = "Get ${plan.name}?" to "${plan.price} is paid from your balance for ${plan.durationDays} days."
private fun confirmText(boost: BoostDto) = "Boost your profile?" to
    if (boost.includedInPlan) "Your plan includes it." else "${boost.price} is paid from your balance."

@Composable
private fun Section(content: @Composable () -> Unit) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) { content() }
    }
}
