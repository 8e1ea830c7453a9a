package com.telmetro.app.ui.main

/** The default `contentType` lambda for the grid items, giving null for every item. */
internal object HostItemsDefaultContentType : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument and returns null, so no item gets a content type.
     */
    override fun invoke(value: Any?): Nothing? = null
}
