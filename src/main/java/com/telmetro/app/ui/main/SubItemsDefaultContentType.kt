package com.telmetro.app.ui.main

/** The default `contentType` lambda for the nested items, giving null for every item. */
internal object SubItemsDefaultContentType : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument and returns null, so no nested item gets a content type.
     */
    override fun invoke(value: Any?): Nothing? = null
}
