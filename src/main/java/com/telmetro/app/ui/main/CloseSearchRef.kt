/*
 * Invoking this function object simply calls HomeViewModel.closeSearch and nothing else.
 */
package com.telmetro.app.ui.main

internal class CloseSearchRef(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke(): Unit = viewModel.closeSearch()
}
