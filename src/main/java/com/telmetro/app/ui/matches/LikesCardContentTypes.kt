/*
 * Looks up the person at an index and returns the supplied function's content type for that
 * person.
 */
package com.telmetro.app.ui.matches

import com.telmetro.app.data.api.BriefPersonDto

internal class LikesCardContentTypes(
    private val contentType: (BriefPersonDto) -> Any?,
    private val items: List<BriefPersonDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
