package com.telmetro.app.ui.live

// Maps a list index to the key of the item at that index.
internal class ChannelItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Throws for an index outside items; the key function may receive null elements.
     */
    override fun invoke(i: Int): Any {
        return this.key.invoke(this.items.get(i));
    }
}
