package com.telmetro.app.ui.wallet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.telmetro.app.billing.PlayBilling

/**
 * The notice item of the wallet list. Dismissing the [NoticeCard] clears both the billing message
 * and the wallet notice; the dismiss callback is remembered for as long as [billing] and
 * [viewModel] stay the same.
 */
internal class NoticeCardSlot(
    private val notice: String,
    private val billing: PlayBilling,
    private val viewModel: WalletViewModel,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        p1: LazyItemScope,
        p2: Composer,
        p3: Int,
    ) {
        val `$composer` = p2
        val `$changed` = p3
        var `$dirty` = p3
        if (`$changed` and 0x11 == 0x10 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    78246945,
                    `$dirty`,
                    -1,
                    "com.telmetro.app.ui.wallet.WalletScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (WalletScreen.kt:124)",
                )
            }
            `$composer`.startReplaceableGroup(-477641293)
            // A new dismiss callback is built only when billing or viewModel is a different
            // instance. Otherwise the stored one is reused, so NoticeCard gets the same lambda on
            // every recomposition.
            val invalid = `$composer`.changedInstance(billing) or `$composer`.changedInstance(viewModel)
            var onDismiss = `$composer`.rememberedValue()
            // Empty means nothing has been remembered in this slot yet, as on the first
            // composition.
            if (invalid || onDismiss === Composer.Companion.Empty) {
                onDismiss = {
                    billing.clearMessage()
                    viewModel.clearNotice()
                }
                `$composer`.updateRememberedValue(onDismiss)
            }
            `$composer`.endReplaceableGroup()
            // This slot only ever holds the lambda written above, so the cast holds.
            NoticeCard(notice, onDismiss as () -> Unit, `$composer`, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
