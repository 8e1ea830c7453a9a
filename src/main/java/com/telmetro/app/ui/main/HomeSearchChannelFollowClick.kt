/*
 * Binds a channel to a follow callback, so invoking it passes the channel's id.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.api.ChannelDto

private class HomeSearchChannelFollowClick(
	private val onFollowChannel: (Long) -> Unit,
	private val channel: ChannelDto,
) : () -> Unit {
	override fun invoke() {
		onFollowChannel(channel.id)
	}
}
