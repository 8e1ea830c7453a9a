/*
 * Invoking this function object simply calls HomeViewModel.closePostComments.
 */
package com.telmetro.app.ui.main

internal class ClosePostCommentsRef(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke(): Unit = viewModel.closePostComments()
}
