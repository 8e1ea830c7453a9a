package com.telmetro.app.ui.live

// Maps a list index to the content type of the item at that index.
internal class ChannelItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws for an index outside items; the function may receive null elements.
     */
    override fun invoke(i: Int): Any? {
        return this.contentType.invoke(this.items.get(i));
    }
}
