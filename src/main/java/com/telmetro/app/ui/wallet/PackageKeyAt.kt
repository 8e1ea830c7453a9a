package com.telmetro.app.ui.wallet

/** The key of the package list item at an index, taken from [key] applied to that item. */
class PackageKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws, so index must stay below items.size.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
