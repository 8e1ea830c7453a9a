/*
 * Wraps the view model's clearMessage call as a no-argument function object.
 */
package com.telmetro.app.ui.matches

internal class ClearMessageAction(
    private val viewModel: MatchesViewModel,
) : () -> Unit { override fun invoke() { viewModel.clearMessage() } }
