/*
 * Forwards a channel id to HomeViewModel.toggleFollowChannel when invoked as a function.
 */
package com.telmetro.app.ui.main

internal class ToggleFollowChannelRef(private val viewModel: HomeViewModel) : (Long) -> Unit {
    override fun invoke(channelId: Long): Unit = viewModel.toggleFollowChannel(channelId)
}
