/*
 * Forwards each search query string to HomeViewModel.onSearchQuery when invoked.
 */
package com.telmetro.app.ui.main

internal class OnSearchQueryRef(private val viewModel: HomeViewModel) : (String) -> Unit {
    override fun invoke(query: String): Unit = viewModel.onSearchQuery(query)
}
