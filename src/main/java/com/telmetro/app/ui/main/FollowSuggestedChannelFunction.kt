/*
 * Adapts HomeViewModel.followSuggestedChannel into a (Long) -> Unit callback, forwarding ids
 * unchanged.
 */
package com.telmetro.app.ui.main

internal class FollowSuggestedChannelFunction(private val receiver: HomeViewModel) : (Long) -> Unit {
    override fun invoke(id: Long) = receiver.followSuggestedChannel(id)
}
