/*
 * Paged transaction list state, replaced through copy at each load step.
 */
package com.telmetro.app.ui.wallet

import com.telmetro.app.data.api.TransactionDto

/**
 * A null nextPage makes loadMore return without fetching anything.
 */
data class TransactionsUiState(
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val items: List<TransactionDto> = emptyList(),
    val nextPage: Int? = null,
    val error: String? = null,
)
