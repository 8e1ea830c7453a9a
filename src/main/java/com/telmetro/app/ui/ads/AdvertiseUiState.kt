package com.telmetro.app.ui.ads

import com.telmetro.app.data.api.AdPricingDto
import com.telmetro.app.data.api.MyAdDto

/** What the advertising screen has loaded and what it is busy doing. */
data class AdvertiseUiState(
    val pricing: AdPricingDto? = null,
    val ads: List<MyAdDto> = emptyList(),
    val loading: Boolean = true,
    val submitting: Boolean = false,
    val message: String? = null,
    val submitted: MyAdDto? = null,
    /** When set, the message dialog offers to open the wallet. */
    val needsBalance: Boolean = false,
)
