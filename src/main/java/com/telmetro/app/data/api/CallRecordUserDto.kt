/*
 * Carries a user's optional id, name and account number; any missing key decodes to null, and
 * account_number maps to accountNumber.
 */
package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CallRecordUserDto(
    val id: Long? = null,
    val name: String? = null,
    @SerialName("account_number") val accountNumber: String? = null
)
