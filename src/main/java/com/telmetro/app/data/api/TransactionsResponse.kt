package com.telmetro.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A page of transactions with the number of the next page, if any. */
@Serializable
data class TransactionsResponse(
    val transactions: List<TransactionDto> = emptyList(),
    @SerialName("next_page") val nextPage: Int? = null,
)
