package com.telmetro.app.ui.channels

internal class ChannelHubItemKeys(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
/**
 * index must lie within items, or the list lookup throws.
 */
override fun invoke(index: Int) =
        key(items[index])

}
