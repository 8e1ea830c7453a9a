package com.telmetro.app.ui.wallet

import kotlin.jvm.internal.Lambda

/** The default `contentType` of the purchase list's `items` call: every item has no content type. */
object NullPurchaseContentType : Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * Returning null for every item puts all items in one shared content type.
     */
    override fun invoke(it: Any?): Any? = null
}
