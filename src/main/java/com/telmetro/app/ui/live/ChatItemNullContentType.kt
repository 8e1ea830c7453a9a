package com.telmetro.app.ui.live

// Default content type for chat items: none.
internal object ChatItemNullContentType : (Any?) -> Void? {
    /**
     * Returning null gives every chat item the same content type.
     */
    override fun invoke(item: Any?): Void? {
        return null;
    }
}
