/*
 * Renders the wallet list's error item, reading the error from the shared wallet UI state on each
 * recomposition, so the text follows that state without the slot being rebuilt.
 */
package com.telmetro.app.ui.wallet

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetro.app.ui.theme.Muted

/** The error line shown when the wallet could not be loaded. */
internal class BalanceErrorSlot(
    private val state: State<WalletUiState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // When the state carries no error, a fixed sentence is shown instead, so the item never
        // renders empty.
        Text(
            text = state.value.error ?: "Could not load your wallet.",
            modifier = Modifier.padding(16.dp),
            color = Muted,
        )
    }
}
