package com.telmetro.app.data

/** The outcome of one backend call: the decoded body, or a message to show. */
sealed class ApiResult<out T> {
    data class Ok<out T>(val value: T) : ApiResult<T>()

    /** [code] is the server's own error code; [httpStatus] is absent for network failures. */
    data class Err(
        val message: String,
        val code: String? = null,
        val httpStatus: Int? = null,
    ) : ApiResult<Nothing>()
}
