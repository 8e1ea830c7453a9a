package com.telmetro.app.ui.safety

/** Default per-item content type for the lazy list: always null. */
object NullItemKey : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all items in one content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
