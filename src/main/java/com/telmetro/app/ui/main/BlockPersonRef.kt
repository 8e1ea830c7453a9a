/*
 * Exposes HomeViewModel.blockPerson as a two-argument function, forwarding the id and the name in
 * that order.
 */
package com.telmetro.app.ui.main

internal class BlockPersonRef(private val viewModel: HomeViewModel) : (Long, String) -> Unit {
    override fun invoke(personId: Long, name: String): Unit = viewModel.blockPerson(personId, name)
}
