package com.telmetro.app.ui.wallet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telmetro.app.data.api.PurchaseDto

/**
 * The item content of the purchase list: one [PurchaseRow] per purchase.
 */
internal class PurchaseItem(
    private val items: List<PurchaseDto>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be below items.size, or this lookup throws.
        PurchaseRow(items[index])
    }
}
