/*
 * Forwards a person id to HomeViewModel.rejectFriendRequest when invoked as a function.
 */
package com.telmetro.app.ui.main

internal class RejectFriendRequestRef(private val viewModel: HomeViewModel) : (Long) -> Unit {
    override fun invoke(personId: Long): Unit = viewModel.rejectFriendRequest(personId)
}
