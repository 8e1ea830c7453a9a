package com.telmetro.app.ui.agent

/**
 * Gives null for every item, so all items share one content type.
 */
internal object CommissionTabNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
