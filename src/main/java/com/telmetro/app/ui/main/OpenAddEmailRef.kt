/*
 * Calling this () -> Unit runs HomeViewModel.openAddEmail with no arguments.
 */
package com.telmetro.app.ui.main

internal class OpenAddEmailRef(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke(): Unit = viewModel.openAddEmail()
}
