/*
 * Zero-argument action that passes the captured channel's id to onOpenChannel when invoked.
 */
package com.telmetro.app.ui.main

import com.telmetro.app.data.api.ChannelDto

private class OpenChannelAction(
    private val onOpenChannel: (Long) -> Unit,
    private val channel: ChannelDto,
) : Function0<Unit> {
    override fun invoke() {
        onOpenChannel(channel.id)
    }
}
