package com.telmetro.app.ui.matches

/** Default content type for lazy items: none. */
internal object NullContentType : (Any) -> Any? {
    /**
     * Every item gets the same null type, so all share one reuse pool.
     */
    override fun invoke(item: Any) = null
}
