/*
 * Forwards a post id to HomeViewModel.deletePost when invoked as a (Long) -> Unit.
 */
package com.telmetro.app.ui.main

internal class DeletePostRef(private val viewModel: HomeViewModel) : (Long) -> Unit {
    override fun invoke(postId: Long): Unit = viewModel.deletePost(postId)
}
