/*
 * Lets HomeViewModel.clearPersonMessage be passed around as a no-argument function value.
 */
package com.telmetro.app.ui.main

internal class ClearPersonMessageRef(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke(): Unit = viewModel.clearPersonMessage()
}
