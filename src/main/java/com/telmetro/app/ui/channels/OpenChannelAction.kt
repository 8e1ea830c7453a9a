/*
 * Zero-argument callback that passes the bound channel's id to the open-channel handler.
 */
package com.telmetro.app.ui.channels

import com.telmetro.app.data.api.ChannelDto

internal class OpenChannelAction(
    private val onOpenChannel: (Long) -> Unit,
    private val channel: ChannelDto,
) : () -> Unit {
override fun invoke() { onOpenChannel(channel.id) }

}
