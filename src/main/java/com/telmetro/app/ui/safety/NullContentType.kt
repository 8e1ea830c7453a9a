package com.telmetro.app.ui.safety

/** Default per-item content type for the lazy list: always null. */
object NullContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all items in one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
