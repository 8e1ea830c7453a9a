package com.telmetro.app.ui.wallet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.text.style.TextOverflow

/**
 * Label of the Play button in [PackageCard]: a single line, ellipsized when it is too long.
 */
internal class PackageCardLabel(
    private val playLabel: String,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(
        p1: RowScope,
        p2: Composer,
        p3: Int,
    ) {
        val `$composer` = p2
        val `$changed` = p3
        var `$dirty` = p3
        // When the changed bits mark nothing as changed and the composer allows skipping, the
        // label from the last composition is kept as it is.
        if (`$changed` and 0x11 == 0x10 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1856463993,
                    `$dirty`,
                    -1,
                    "com.telmetro.app.ui.wallet.PackageCard.<anonymous>.<anonymous>.<anonymous> (WalletScreen.kt:301)",
                )
            }
            // A long label is cut with an ellipsis on its single line instead of wrapping.
            Text(
                text = playLabel,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
