/*
 * Forwards an author id to HomeViewModel.toggleFollowAuthor when invoked as a function.
 */
package com.telmetro.app.ui.main

internal class ToggleFollowAuthorRef(private val viewModel: HomeViewModel) : (Long) -> Unit {
    override fun invoke(authorId: Long): Unit = viewModel.toggleFollowAuthor(authorId)
}
