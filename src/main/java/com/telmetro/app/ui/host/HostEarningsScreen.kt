/*
 * Renders a host's earnings dashboard. The top is a gradient header with this month's earned
 * figure. Below it, a scrolling list shows a spinner, a retry prompt, or a summary item followed
 * by four period items. The screen observes the view model's state, asks it to refresh once on
 * entry, and hands back presses and the withdraw and call-history actions to the caller's
 * callbacks. PeriodCard lays out one EarningsPeriodDto, and Amount draws each labelled value
 * inside it.
 */
package com.telmetro.app.ui.host

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.telmetro.app.call.CallManager
import com.telmetro.app.data.api.EarningsPeriodDto
import com.telmetro.app.ui.components.brandGradient
import com.telmetro.app.ui.theme.Muted as muted
import com.telmetro.app.ui.theme.Online as online

/** Host earnings dashboard. */
@Composable
fun HostEarningsScreen(
    viewModel: HostEarningsViewModel,
    onWithdraw: () -> Unit,
    onCallHistory: () -> Unit,
    onBack: () -> Unit,
) {
    // collectAsState recomposes the screen on every new state. The nullable data decides which
    // branch of the list's when is drawn, together with the loading flag.
    val ui by viewModel.state.collectAsState()
    val data = ui.data

    // System back leaves the Earnings dashboard.
    BackHandler(onBack = onBack)

    // Keyed on Unit, so the refresh starts once when the screen enters composition, not on each
    // recomposition. Leaving and coming back to the screen runs it again.
    LaunchedEffect(Unit) { viewModel.refresh() }

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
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
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                    Text(
                        "Earnings", color = Color.White, style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Column(Modifier.padding(start = 12.dp, top = 8.dp)) {
                    Text("This month", color = Color.White.copy(0.8f))
                    // Falls back to a dash when either data or its thisMonth is null, so the
                    // header can draw before any earnings arrive.
                    Text(
                        data?.thisMonth?.earned ?: "—", style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold, color = Color.White,
                    )
                }
            }
        }

        // The weight gives the list all height left below the header, so only the list scrolls
        // while the header stays fixed.
        LazyColumn(
            Modifier.weight(1f),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Branch order matters. With no data, the loading check comes first, so a running load
            // shows the spinner and a finished one shows the retry prompt. Once data exists, the
            // else branch is chosen even while a later refresh is loading, so old figures stay
            // visible.
            when {
                data == null && ui.loading -> item {
                    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                data == null -> item {
                    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Couldn't load earnings", color = muted)
                        TextButton(onClick = { viewModel.refresh() }, enabled = !ui.loading) { Text("Retry") }
                    }
                }
                else -> {
                    // Each entry calls what the factory returns with the item scope as argument,
                    // inside the lazy item block.
                    item { HostEarningsSummaryItem(data, onWithdraw, onCallHistory).invoke(this) }
                    item { TodayPeriodItem(data).invoke(this) }
                    item { Last7DaysPeriodItem(data).invoke(this) }
                    item { ThisMonthPeriodItem(data).invoke(this) }
                    item { AllTimePeriodItem(data).invoke(this) }
                }
            }
        }
    }
}

@Composable
internal fun PeriodCard(title: String, period: EarningsPeriodDto) {
    // The card takes the theme surface colour and the full list width.
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(MaterialTheme.colorScheme.surface)) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The title's weight takes the spare row width, which pushes the earned total to
                // the trailing edge.
                Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f))
                Text(period.earned, fontWeight = FontWeight.Bold, color = online,
                    style = MaterialTheme.typography.titleLarge)
            }
            Spacer(Modifier.height(8.dp))
            // Each of the three amounts gets weight 1f, so the row splits into equal thirds
            // whatever the text lengths.
            Row {
                Amount("From calls", period.fromCalls, Modifier.weight(1f))
                Amount("From gifts", period.fromGifts, Modifier.weight(1f))
                // The third column joins the call count and the talk time with a middle dot. The
                // talk time is formatted from seconds by CallManager.formatDuration.
                Amount("Calls", "${period.calls} · ${CallManager.formatDuration(period.talkTimeSeconds)}", Modifier.weight(1f))
            }
        }
    }
}

@Composable
internal fun Amount(label: String, value: String, modifier: Modifier, highlight: Boolean = false) {
    Column(modifier) {
        Text(label, style = MaterialTheme.typography.bodySmall, color = muted)
        Spacer(Modifier.width(2.dp))
        Text(
            value, fontWeight = FontWeight.Bold,
            color = if (highlight) online else MaterialTheme.colorScheme.onSurface,
        )
    }
}
