/*
 * Wallet screen state; it starts as loading with no wallet, and also holds a submitting flag and a
 * notice.
 */
package com.telmetro.app.ui.wallet

import com.telmetro.app.data.api.WalletResponse

data class WalletUiState(
    val loading: Boolean = true,
    val wallet: WalletResponse? = null,
    val error: String? = null,
    val submitting: Boolean = false,
    val notice: String? = null,
)
