/*
 * Turns a per-item key function into a key lookup by list index.
 */
package com.telmetro.app.ui.channels

internal class ChannelHubItemKeys<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
override fun invoke(index: Int) =
        key(items[index])

}
