/*
 * Binds a channel to an open callback; invoking it passes the channel's id.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.api.ChannelDto

private class HomeSearchChannelOpenClick(
	private val onOpenChannel: (Long) -> Unit,
	private val channel: ChannelDto,
) : () -> Unit {
	override fun invoke() {
		onOpenChannel(channel.id)
	}
}
