/*
 * Turns a list index into contentType of the country at that index.
 */
package com.telmetro.app.ui.components

class ItemContentTypeAt(private val contentType: (Country) -> Any?, private val items: List<Country>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
