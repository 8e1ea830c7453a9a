package com.telmetro.app.ui.wallet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.telmetro.app.data.api.PurchaseDto
import kotlin.jvm.internal.Lambda

/**
 * The item content of the purchase list: one [PurchaseRow] per purchase.
 */
internal class PurchaseItem(
    private val items: List<PurchaseDto>,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "C148@6730L22:LazyDsl.kt#428nma")
        var `$dirty` = `$changed`
        if (`$changed` and 0xE == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(`$this$items`)) 4 else 2
        }
        if (`$changed` and 0x70 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
        }
        // 146 under the 0x2db mask means every checked parameter is known to be unchanged. Only
        // then, and only when the composer allows it, is this row skipped.
        if (`$dirty` and 0x2db != 146 || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                val tmp1_traceEventStart = -632812321
                traceEventStart(tmp1_traceEventStart, `$dirty`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
            }
            // index must be below items.size, or this lookup throws.
            val purchase = items[index]
            // This group must be closed before the trace event ends, so its start and end must
            // stay paired around PurchaseRow.
            `$composer`.startReplaceableGroup(-1919925868)
            PurchaseRow(purchase, `$composer`, 0)
            `$composer`.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
