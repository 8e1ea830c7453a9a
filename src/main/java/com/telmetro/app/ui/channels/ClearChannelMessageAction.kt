/*
 * Zero-argument callback that asks the given view model to clear its message.
 */
package com.telmetro.app.ui.channels

internal class ClearChannelMessageAction(
    private val viewModel: ChannelViewModel,
) : () -> Unit {
override fun invoke() { viewModel.clearMessage() }

}
