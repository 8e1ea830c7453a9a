package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** User KYC submission details. */
@Serializable
data class KycSubmissionDto(
    @SerialName("full_name")                val fullName: String = "",
    @SerialName("nid_number")               val nidNumber: String = "",
    @SerialName("bkash_number")             val bkashNumber: String? = null,
    @SerialName("nagad_number")             val nagadNumber: String? = null,
    @SerialName("bank_account_number")      val bankAccountNumber: String? = null,
    @SerialName("submitted_at")             val submittedAt: String? = null,
)
