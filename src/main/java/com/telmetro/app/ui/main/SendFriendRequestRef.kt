/*
 * Forwards a person id to HomeViewModel.sendFriendRequest when invoked as a function.
 */
package com.telmetro.app.ui.main

internal class SendFriendRequestRef(private val viewModel: HomeViewModel) : (Long) -> Unit {
    override fun invoke(personId: Long): Unit = viewModel.sendFriendRequest(personId)
}
