package com.telmetro.app.ui.main

// Default item content type selector: no explicit content type for any item.
object HomeSearchItemsDefaultContentType : (Any?) -> Nothing? {
	/**
	 * The Nothing? return type means this can only ever return null.
	 */
	override fun invoke(item: Any?): Nothing? = null
}
