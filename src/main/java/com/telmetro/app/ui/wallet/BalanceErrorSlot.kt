package com.telmetro.app.ui.wallet

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetro.app.ui.theme.Muted

/** The error line shown when the wallet could not be loaded. */
internal class BalanceErrorSlot(
    private val state: State<WalletUiState>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        p1: LazyItemScope,
        p2: Composer,
        p3: Int,
    ) {
        val `$composer` = p2
        val `$changed` = p3
        var `$dirty` = p3
        // When the changed bits mark nothing as changed and the composer allows skipping, the
        // error line from the last composition stays.
        if (`$changed` and 0x11 == 0x10 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    944011687,
                    `$dirty`,
                    -1,
                    "com.telmetro.app.ui.wallet.WalletScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (WalletScreen.kt:131)",
                )
            }
            // Reading state.value here means a new wallet state recomposes this line. Only a null
            // error falls back to the generic message.
            Text(
                text = state.value.error ?: "Could not load your wallet.",
                modifier = Modifier.padding(16.dp),
                color = Muted,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
