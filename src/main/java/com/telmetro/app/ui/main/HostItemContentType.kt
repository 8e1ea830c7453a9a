package com.telmetro.app.ui.main

import com.telmetro.app.data.api.HostDto

/** The item `contentType` lambda for the lazy grid. */
internal class HostItemContentType(
    private val contentType: (HostDto) -> Any,
    private val items: List<HostDto>,
) : Function1<Int, Any> {
    /**
     * Maps a grid index to the host at that position in items.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
