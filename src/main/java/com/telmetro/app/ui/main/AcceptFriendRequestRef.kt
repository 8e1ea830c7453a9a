/*
 * Wraps HomeViewModel.acceptFriendRequest as a (Long) -> Unit, forwarding the person id unchanged.
 */
package com.telmetro.app.ui.main

internal class AcceptFriendRequestRef(private val viewModel: HomeViewModel) : (Long) -> Unit {
    override fun invoke(personId: Long): Unit = viewModel.acceptFriendRequest(personId)
}
