package com.telmetro.app.ui.agent

/**
 * Gives null for every item, so no item gets its own key.
 */
internal object CommissionItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
