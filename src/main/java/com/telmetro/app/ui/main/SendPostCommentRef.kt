/*
 * Forwards the comment text to HomeViewModel.sendPostComment, and no post id is passed along with
 * it.
 */
package com.telmetro.app.ui.main

internal class SendPostCommentRef(private val viewModel: HomeViewModel) : (String) -> Unit {
    override fun invoke(text: String): Unit = viewModel.sendPostComment(text)
}
