package com.telmetro.app.ui.matches

/**
 * Callback that asks the view model to clear its current message.
 */
internal class ClearMessageAction(
    private val receiver: MatchesViewModel,
) : () -> Unit { override fun invoke() { receiver.clearMessage() } }
