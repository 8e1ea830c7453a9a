/*
 * Turns a list index into the key of the country there.
 */
package com.telmetro.app.ui.components

class ItemKeyAt(private val key: (Country) -> Any, private val items: List<Country>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
