/*
 * Forwards a person id to HomeViewModel.dismissSuggestion when invoked as a function.
 */
package com.telmetro.app.ui.main

internal class DismissSuggestionRef(private val viewModel: HomeViewModel) : (Long) -> Unit {
    override fun invoke(personId: Long): Unit = viewModel.dismissSuggestion(personId)
}
