/*
 * Shows one of three withdrawal views: a notice while a withdrawal is open, a payout form when the
 * KYC allows withdrawing, or a prompt to finish KYC. WithdrawForm wraps the content in a
 * surface-coloured card and passes it the response's KYC plus the UI state as a State. The chosen
 * account is kept in the caller's selectedMethod state, and the amount text is kept by the caller
 * through onAmountChange. Submitting goes through viewModel.submit, whose callback clears the
 * amount.
 */
package com.telmetro.app.ui.wallet

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.telmetro.app.data.api.KycAccountDto
import com.telmetro.app.data.api.KycDto
import com.telmetro.app.data.api.WithdrawalsResponse
import com.telmetro.app.ui.components.PrimaryButton
import com.telmetro.app.ui.theme.Danger as danger
import com.telmetro.app.ui.theme.Muted as muted

/** The withdrawal card; it pays only to an account of the approved KYC. */
@Composable
internal fun WithdrawForm(
    data: WithdrawalsResponse,
    onOpenKyc: () -> Unit,
    amount: String,
    onAmountChange: (String) -> Unit,
    accountNumber: String,
    onAccountChange: (String) -> Unit,
    viewModel: WithdrawViewModel,
    state: WithdrawUiState,
    selectedMethod: MutableState<String>,
) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        // rememberUpdatedState gives a State that holds the newest state on each recomposition, so
        // the content reads submitting through uiState.value.
        WithdrawCardContent(data, data.kyc, onOpenKyc, amount, onAmountChange, viewModel, selectedMethod, rememberUpdatedState(state))
    }
}

@Composable
private fun ColumnScope.WithdrawCardContent(
    data: WithdrawalsResponse,
    kyc: KycDto,
    onOpenKyc: () -> Unit,
    amount: String,
    onAmountChange: (String) -> Unit,
    viewModel: WithdrawViewModel,
    selectedMethod: MutableState<String>,
    uiState: State<WithdrawUiState>
) {
    Column(Modifier.padding(16.dp)) {
        // The branches are checked in order, so an open withdrawal hides the form even when the
        // KYC is approved.
        when {
            data.hasOpen -> {
                Text(
                    "You have a withdrawal in progress. You can request another once it is paid or rejected.",
                    color = muted
                )
            }

            kyc.canWithdraw -> {
                // When selectedMethod matches no account, the first account is used. For example,
                // with methods bkash and nagad and an unmatched value, bkash is shown as selected.
                // With no accounts at all, selected is null.
                val selected: KycAccountDto? = kyc.accounts.firstOrNull { it.method == selectedMethod.value }
                    ?: kyc.accounts.firstOrNull()
                Text("Pay to (from your KYC)", style = MaterialTheme.typography.labelLarge)
                kyc.accounts.forEach { acc ->
                    Row(
                        Modifier.fillMaxWidth().clickable { selectedMethod.value = acc.method },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Both the row click and the radio click store the account's method, and
                        // the button shows as checked by comparing methods.
                        RadioButton(
                            selected = selected?.method == acc.method,
                            onClick = { selectedMethod.value = acc.method })
                        Column {
                            Text("${acc.label} · ${acc.number}", fontWeight = FontWeight.SemiBold)
                            // A null name or bankName is dropped before joining. Name "A" with no
                            // bank gives "A"; if both are null the text is empty and the line is
                            // skipped.
                            val sub = listOfNotNull(acc.name, acc.bankName)
                                .joinToString(" · ")
                            if (sub.isNotBlank()) {
                                Text(sub, color = muted, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
                TextButton(onClick = onOpenKyc) { Text("Change account (KYC)") }

                OutlinedTextField(
                    value = amount,
                    onValueChange = { raw ->
                        onAmountChange(raw.filter { it.isDigit() || it == '.' })
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("") },
                    trailingIcon = { WithdrawAmountButton(onAmountChange, data) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
                Spacer(Modifier.height(16.dp))
                PrimaryButton(
                    text = "Request withdrawal",
                    onClick = {
                        viewModel.submit(amount, selected?.method) { onAmountChange("") }
                    },
                    isLoading = uiState.value.submitting
                )
            }

            else -> {
                // Any status other than pending or rejected gets the complete-KYC text.
                val msg = when (kyc.status) {
                    "pending" -> "Your KYC is being checked. You can withdraw once it is approved."
                    "rejected" -> "Your KYC was not approved${kyc.reviewNote?.let { ": $it" } ?: "."} Please send it again."
                    else -> "Complete your KYC to withdraw. Withdrawals are paid only to the bKash or Nagad number in your approved KYC."
                }
                // Only a rejected KYC is shown in the danger colour.
                Text(msg, color = if (kyc.status == "rejected") danger else muted)
                Spacer(Modifier.height(12.dp))
                // Both labels open the same KYC screen through onOpenKyc.
                PrimaryButton(
                    text = if (kyc.status == "pending") "View my KYC" else "Complete KYC",
                    onClick = onOpenKyc,
                    isLoading = false
                )
            }
        }
    }
}
