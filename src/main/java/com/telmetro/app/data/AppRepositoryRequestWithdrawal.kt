/*
 * Builds a withdrawal request from raw form input, trimming text fields and turning blank optional
 * ones into null, then sends it through the API and returns the created response.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.WithdrawalCreatedResponse
import com.telmetro.app.data.api.WithdrawalRequest

/**
 * Amount and account number are always sent, with the account number trimmed even if blank. The
 * bank check is an exact, case-sensitive match on "bank".
 */
internal suspend fun requestWithdrawal(
    api: TelmeTroApi,
    amount: Double,
    method: String,
    accountNumber: String,
    accountName: String,
    bankName: String,
    branch: String,
): WithdrawalCreatedResponse = api.requestWithdrawal(
    WithdrawalRequest(
        amount,
        method,
        accountNumber.trim(),
        accountName.trim().takeIf { it.isNotBlank() },
        // Bank name and branch are only sent for bank withdrawals
        if (method == "bank") bankName.trim().takeIf { it.isNotBlank() } else null,
        if (method == "bank") branch.trim().takeIf { it.isNotBlank() } else null,
    ),
)
