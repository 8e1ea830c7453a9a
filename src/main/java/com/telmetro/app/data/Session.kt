package com.telmetro.app.data

/** What [SessionStore] holds: the token (user or agent) and the server it belongs to. */
data class Session(
    val token: String?,
    val apiUrl: String,
    val isAgent: Boolean,
)
