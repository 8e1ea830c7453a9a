package com.telmetro.app.ui.wallet

/** The content type of the purchase list item at an index, taken from [contentType] applied to that item. */
class PurchaseContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws, so index must stay below items.size.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
