package com.telmetro.app.ui.membership

import com.telmetro.app.data.api.MembershipResponse

/** State of the membership & boost screen. */
data class MembershipUiState(
    val loading: Boolean = true,
    val data: MembershipResponse? = null,
    val working: Boolean = false,
    val message: String? = null,
    /** True when the last purchase failed because the balance is short. */
    val needsBalance: Boolean = false
)
