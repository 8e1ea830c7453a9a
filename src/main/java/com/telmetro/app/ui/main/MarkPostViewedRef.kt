/*
 * Forwards a post id to HomeViewModel.markPostViewed when invoked as a (Long) -> Unit.
 */
package com.telmetro.app.ui.main

internal class MarkPostViewedRef(private val viewModel: HomeViewModel) : (Long) -> Unit {
    override fun invoke(postId: Long): Unit = viewModel.markPostViewed(postId)
}
