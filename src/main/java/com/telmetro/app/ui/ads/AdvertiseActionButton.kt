/*
 * Shows the confirming button of the advertising message dialog. When the state says balance is
 * needed, the button also opens the wallet; otherwise it only clears the message.
 */
package com.telmetro.app.ui.ads

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class AdvertiseActionButton(private val viewModel: AdvertiseViewModel, private val onOpenWallet: () -> Unit, private val state: State<AdvertiseUiState>) {
    @Composable
    operator fun invoke() {
        // Reading state.value here makes the button recompose when needsBalance changes.
        if (state.value.needsBalance) {
            TextButton(onClick = { viewModel.clearMessage(); onOpenWallet() }) { Text("Add Ponti") }
        } else {
            TextButton(onClick = viewModel::clearMessage) { Text("OK") }
        }
    }
}
