package com.telmetro.app.ui.wallet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A new dismiss callback is built only when billing or viewModel is a different
        // instance. Otherwise the stored one is reused, so NoticeCard gets the same lambda on
        // every recomposition.
        val onDismiss = remember(billing, viewModel) {
            {
                billing.clearMessage()
                viewModel.clearNotice()
            }
        }
        NoticeCard(notice, onDismiss)
    }
}
