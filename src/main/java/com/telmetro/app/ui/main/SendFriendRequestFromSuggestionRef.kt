/*
 * Forwards a person id to HomeViewModel.sendFriendRequestFromSuggestion, which is a separate call
 * from sendFriendRequest.
 */
package com.telmetro.app.ui.main

internal class SendFriendRequestFromSuggestionRef(private val viewModel: HomeViewModel) : (Long) -> Unit {
    override fun invoke(personId: Long): Unit = viewModel.sendFriendRequestFromSuggestion(personId)
}
