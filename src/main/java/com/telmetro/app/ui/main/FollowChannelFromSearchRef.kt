/*
 * Forwards a channel id to HomeViewModel.followChannelFromSearch when invoked as a function.
 */
package com.telmetro.app.ui.main

internal class FollowChannelFromSearchRef(private val viewModel: HomeViewModel) : (Long) -> Unit {
    override fun invoke(channelId: Long): Unit = viewModel.followChannelFromSearch(channelId)
}
