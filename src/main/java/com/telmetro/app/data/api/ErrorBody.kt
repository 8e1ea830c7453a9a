package com.telmetro.app.data.api

import kotlinx.serialization.Serializable

/** A non-2xx reply's body: field errors first, then the message, then the server's own code. */
@Serializable
data class ErrorBody(
    val message: String? = null,
    val errors: Map<String, List<String>>? = null,
    val code: String? = null,
)
