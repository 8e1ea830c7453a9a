package com.telmetro.app.ui.wallet

/** The default `contentType` of the package list's `items` call: every item has no content type. */
object NullPackageContentType : (Any?) -> Any? {
    /**
     * Returning null for every item puts all items in one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
