/*
 * Builds an agent withdrawal request, cleaning account text fields, and sends it through the API.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.WithdrawalRequest

/** `requestAgentWithdrawal`: trims account fields and drops [bankName] for non-bank methods,
 *  then builds a [WithdrawalRequest]. */
internal class RequestAgentWithdrawalCall(
    private val amount: Double,
    private val method: String,
    private val accountNumber: String,
    private val accountName: String,
    private val bankName: String
) {
    /**
     * Bank name is kept only when method equals exactly "bank", so "mobile" sends null bank name;
     * accountNumber is trimmed but never nulled, while a blank accountName becomes null.
     */
    suspend operator fun invoke(api: TelmeTroApi) = api.requestAgentWithdrawal(
        WithdrawalRequest(
            amount = amount,
            method = method,
            accountNumber = accountNumber.trim(),
            accountName = accountName.trim().ifBlank { null },
            bankName = if (method == "bank") bankName.trim().ifBlank { null } else null
        )
    )
}
