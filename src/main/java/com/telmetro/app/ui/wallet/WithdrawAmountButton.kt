package com.telmetro.app.ui.wallet

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.telmetro.app.data.api.WithdrawalsResponse

// Fills the amount with the withdrawable balance, keeping only digits and the decimal point.
@Composable
internal fun WithdrawAmountButton(onAmountChange: (String) -> Unit, data: WithdrawalsResponse) {
    // Replaces any typed amount; for example "$1,250.50" becomes "1250.50", dropping currency
    // symbols and grouping commas.
    TextButton(onClick = { onAmountChange(data.withdrawable.filter { it.isDigit() || it == '.' }) }) { Text("Max", fontWeight = FontWeight.SemiBold) }
}
