package com.telmetro.app.ui.kyc

import com.telmetro.app.data.api.KycDto

/** Loading starts true so the first render shows progress until the KYC is known. */
data class KycUiState(
    val kyc: KycDto? = null,
    val loading: Boolean = true,
    val error: String? = null,
    val notice: String? = null,
    val submitting: Boolean = false,
    val verifyingOtp: Boolean = false,
)
