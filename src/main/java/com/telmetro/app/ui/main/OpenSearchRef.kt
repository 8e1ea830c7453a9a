/*
 * Calling this () -> Unit runs HomeViewModel.openSearch with no arguments.
 */
package com.telmetro.app.ui.main

internal class OpenSearchRef(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke(): Unit = viewModel.openSearch()
}
