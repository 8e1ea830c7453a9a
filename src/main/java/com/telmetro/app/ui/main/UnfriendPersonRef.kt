/*
 * Exposes HomeViewModel.unfriendPerson as a (Long, String) -> Unit, with the id coming before the
 * name.
 */
package com.telmetro.app.ui.main

internal class UnfriendPersonRef(private val viewModel: HomeViewModel) : (Long, String) -> Unit {
    override fun invoke(personId: Long, name: String): Unit = viewModel.unfriendPerson(personId, name)
}
