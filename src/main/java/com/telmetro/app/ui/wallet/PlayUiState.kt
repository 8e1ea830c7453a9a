package com.telmetro.app.ui.wallet

/**
 * What PlayBilling shows: Play's formatted price per product id (none until Play answers), whether
 * a purchase is in flight, and the outcome of the last one.
 */
data class PlayUiState(
    val prices: Map<String, String> = emptyMap(),
    val busy: Boolean = false,
    val message: String? = null,
)
