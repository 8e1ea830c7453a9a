/*
 * Content-type function that gives every item the same null type.
 */
package com.telmetro.app.ui.channels

object NoContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
