/*
 * A key function that returns null for every item, ignoring its argument.
 */
package com.telmetro.app.ui.main

private object ItemsDefaultKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
