package com.telmetro.app.ui.main

import com.telmetro.app.data.api.HostDto

/** The item `key` lambda for the nested `items` block. */
internal class SubItemKey(
    private val key: (HostDto) -> Any,
    private val items: List<HostDto>,
) : Function1<Int, Any> {
    /**
     * An index past the end of items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
