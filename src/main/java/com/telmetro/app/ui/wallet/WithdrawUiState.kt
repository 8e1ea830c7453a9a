/*
 * Withdraw screen state, where loading stays true until the first refresh returns.
 */
package com.telmetro.app.ui.wallet

import com.telmetro.app.data.api.WithdrawalsResponse

data class WithdrawUiState(
    val loading: Boolean = true,
    val data: WithdrawalsResponse? = null,
    val submitting: Boolean = false,
    val message: String? = null,
)
