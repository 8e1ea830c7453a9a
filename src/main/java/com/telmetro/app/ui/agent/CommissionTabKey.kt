package com.telmetro.app.ui.agent

// Maps a list index to the key of the item at that index
internal class CommissionTabKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // The index must lie within items, or the list lookup throws.
        return key(items[index])
    }
}
