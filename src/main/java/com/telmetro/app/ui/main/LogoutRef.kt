/*
 * Calling this () -> Unit runs HomeViewModel.logout with no arguments.
 */
package com.telmetro.app.ui.main

internal class LogoutRef(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke(): Unit = viewModel.logout()
}
