package com.telmetro.app.ui.main

// Default item key selector: no explicit key for any item.
object HomeSearchItemsDefaultKey : (Any?) -> Nothing? {
	/**
	 * The item is ignored, so null and non-null items get the same result.
	 */
	override fun invoke(item: Any?): Nothing? = null
}
