/*
 * Adapts HomeViewModel.addFriendFromSearch into a (Long) -> Unit that passes the person id
 * straight through.
 */
package com.telmetro.app.ui.main

internal class AddFriendFromSearchRef(private val viewModel: HomeViewModel) : (Long) -> Unit {
    override fun invoke(personId: Long): Unit = viewModel.addFriendFromSearch(personId)
}
