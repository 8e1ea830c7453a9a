/*
 * Distinguishes the two quick sign-in methods a ProfilePrompt can carry.
 */
package com.telmetro.app.ui.auth

enum class QuickMethod {
    GOOGLE,
    FAST,
}
