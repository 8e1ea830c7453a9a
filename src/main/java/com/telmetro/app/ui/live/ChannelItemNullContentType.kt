package com.telmetro.app.ui.live

// Default content type for channel items: none.
internal object ChannelItemNullContentType : (Any?) -> Void? {
    /**
     * Returning null gives every channel item the same content type.
     */
    override fun invoke(item: Any?): Void? {
        return null;
    }
}
