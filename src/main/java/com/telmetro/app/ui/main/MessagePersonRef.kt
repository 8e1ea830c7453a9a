/*
 * Forwards the person id and the callback to HomeViewModel.messagePerson, so any nullable Long
 * result comes back only through that callback.
 */
package com.telmetro.app.ui.main

internal class MessagePersonRef(private val viewModel: HomeViewModel) : (Long, (Long?) -> Unit) -> Unit {
    override fun invoke(personId: Long, onResult: (Long?) -> Unit): Unit = viewModel.messagePerson(personId, onResult)
}
