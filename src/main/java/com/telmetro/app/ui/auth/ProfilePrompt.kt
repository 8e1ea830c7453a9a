/*
 * Holds a quick sign-in method, a prefilled name and an optional ID token.
 */
package com.telmetro.app.ui.auth

data class ProfilePrompt(
    val method: QuickMethod,
    val suggestedName: String = "",
    val idToken: String? = null,
)
