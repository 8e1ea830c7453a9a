/*
 * Lets HomeViewModel.clearPostMessage be passed around as a plain () -> Unit.
 */
package com.telmetro.app.ui.main

internal class ClearPostMessageRef(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke(): Unit = viewModel.clearPostMessage()
}
