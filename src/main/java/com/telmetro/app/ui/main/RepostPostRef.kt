/*
 * Forwards a post id to HomeViewModel.repostPost when invoked as a (Long) -> Unit.
 */
package com.telmetro.app.ui.main

internal class RepostPostRef(private val viewModel: HomeViewModel) : (Long) -> Unit {
    override fun invoke(postId: Long): Unit = viewModel.repostPost(postId)
}
