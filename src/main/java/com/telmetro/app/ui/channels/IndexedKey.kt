package com.telmetro.app.ui.channels

class IndexedKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Any?) -> Any {
    /**
     * The index must be a Number within items, or the cast or lookup throws.
     */
    override fun invoke(index: Any?): Any {
        val index = (index as Number).toInt()
        return key(items[index])
    }
}
