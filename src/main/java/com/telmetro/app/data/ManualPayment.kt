/*
 * Builds a ManualPaymentRequest from the separate fields and forwards it; the sender number and
 * transaction id are trimmed of surrounding whitespace, but the method is not.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.ManualPaymentRequest
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.PurchaseResponse

suspend fun TelmeTroApi.manualPayment(
    packageId: Long,
    method: String,
    senderNumber: String,
    transactionId: String,
): PurchaseResponse =
    manualPayment(ManualPaymentRequest(packageId, method, senderNumber.trim(), transactionId.trim()))
