/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.telmetro.app.ui.channels

internal object NullContentType : (Any?) -> Nothing? {
override operator fun invoke(it: Any?) = null
}
