/*
 * Forwards a post id to HomeViewModel.openPostComments when invoked as a function.
 */
package com.telmetro.app.ui.main

internal class OpenPostCommentsRef(private val viewModel: HomeViewModel) : (Long) -> Unit {
    override fun invoke(postId: Long): Unit = viewModel.openPostComments(postId)
}
